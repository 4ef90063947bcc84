#!/usr/bin/env python3
"""Android's part of the Maven build (run by exec-maven-plugin at generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
test AARs into target/test-classes), links the app's and the libraries' resources with aapt v1
into target/res.apk (read by Robolectric), and writes each library's R class from aapt's symbols.
The app's own R.java is hand-written and is not generated.
"""
import re
import shutil
import subprocess
import zipfile
from pathlib import Path

ROOT = Path(__file__).resolve().parent.parent
TARGET = ROOT / "target"
WORK = TARGET / "aar-work"
LIB_RES = TARGET / "library-res"
GEN = TARGET / "aapt-gen"
LIB_R = TARGET / "generated-sources" / "library-r"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.obrazo.app"


def unpack_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF":
                continue
            dest = out / name
            dest.parent.mkdir(parents=True, exist_ok=True)
            data = z.read(name)
            if name.startswith("META-INF/services/") and dest.exists():
                lines = dest.read_bytes().splitlines() + data.splitlines()
                data = b"\n".join(dict.fromkeys(lines)) + b"\n"
            dest.write_bytes(data)


def unpack_aar(aar, classes_out):
    d = WORK / aar.stem
    if d.exists():
        shutil.rmtree(d)
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    for jar in [d / "classes.jar", *sorted((d / "libs").glob("*.jar"))]:
        if jar.exists():
            unpack_classes(jar, classes_out)
    manifest = (d / "AndroidManifest.xml").read_text(encoding="utf-8")
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    return d, package


def is_dropped_dir(name):
    # aapt v1 with framework-res of API 29 can't link resources meant for API 30 and above.
    m = re.search(r"-v(\d+)", name)
    return m is not None and int(m.group(1)) >= 30


def copy_library_res(aar_dir, index):
    src = aar_dir / "res"
    if not src.is_dir() or not any(src.iterdir()):
        return None
    dest = LIB_RES / f"{index:03d}-{aar_dir.name}"
    for sub in src.iterdir():
        if sub.is_dir() and not is_dropped_dir(sub.name):
            shutil.copytree(sub, dest / sub.name)
    return dest


def patch_library_res(dirs, app_res):
    """The rewrites that let the AndroidX resource set link under aapt v1."""
    files = [f for d in dirs for f in d.rglob("*.xml")]
    texts = {f: f.read_text(encoding="utf-8") for f in files}
    macros = {}
    for text in texts.values():
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    # aapt v1 does not see an id made by @+id in one layout from another file: declare each id
    # that is referenced and not declared in a values file.
    declared = set()
    used = set()
    for f in [*files, *app_res.rglob("*.xml")]:
        text = texts.get(f) or f.read_text(encoding="utf-8")
        declared.update(re.findall(r'<(?:id|item type="id") name="(\w+)"', text))
        used.update(re.findall(r"@id/(\w+)", text))
    for f, text in texts.items():
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
        text = re.sub(r"<id name=", '<item type="id" name=', text)
        text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
        text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r"<attr \1", text)
        text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r"\1", text)
        text = re.sub(r'<dimen name="(\w+)">([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        f.write_text(text, encoding="utf-8")
    missing = sorted(used - declared)
    values = dirs[0] / "values"
    values.mkdir(parents=True, exist_ok=True)
    (values / "zz-missing-ids.xml").write_text(
        "<resources>\n" + "".join(f'  <item type="id" name="{i}"/>\n' for i in missing) + "</resources>\n",
        encoding="utf-8")


def read_symbols(path):
    """R.txt lines: `int type name 0x..` and `int[] styleable name { 0x.., .. }`."""
    symbols = {}
    for line in path.read_text(encoding="utf-8").splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(package, names, symbols):
    by_type = {}
    for (rtype, name), (jtype, _) in sorted(names.items()):
        jtype, value = symbols.get((rtype, name), (jtype, "{ }" if jtype == "int[]" else "0"))
        if jtype == "int[]":
            value = "{" + value.strip().strip("{}") + "}"
        by_type.setdefault(rtype, []).append(f"    public static {jtype} {name} = {value};\n")
    out = LIB_R / package.replace(".", "/") / "R.java"
    out.parent.mkdir(parents=True, exist_ok=True)
    body = "".join(f"  public static final class {t} {{\n{''.join(v)}  }}\n" for t, v in by_type.items())
    out.write_text(f"package {package};\n\npublic final class R {{\n{body}}}\n", encoding="utf-8")


def main():
    for d in (WORK, LIB_RES, GEN, LIB_R):
        if d.exists():
            shutil.rmtree(d)
        d.mkdir(parents=True)
    main_aars = sorted((TARGET / "aars" / "main").glob("*.aar"))
    main_names = {a.name for a in main_aars}
    res_dirs, r_names = [], {}
    for i, aar in enumerate(main_aars):
        aar_dir, package = unpack_aar(aar, TARGET / "classes")
        res = copy_library_res(aar_dir, i)
        if res:
            res_dirs.append(res)
        r_txt = aar_dir / "R.txt"
        if r_txt.exists() and r_txt.stat().st_size and package != APP_PACKAGE:
            r_names.setdefault(package, {}).update(read_symbols(r_txt))
    for aar in sorted((TARGET / "aars" / "test").glob("*.aar")):
        if aar.name not in main_names:
            unpack_aar(aar, TARGET / "test-classes")

    app_res = ROOT / "src" / "main" / "res"
    patch_library_res(res_dirs, app_res)
    command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
               "--min-sdk-version", "24", "--target-sdk-version", "34",
               "-M", str(ROOT / "src" / "main" / "AndroidManifest.xml"), "-S", str(app_res)]
    for d in res_dirs:
        command += ["-S", str(d)]
    command += ["-I", FRAMEWORK, "-F", str(TARGET / "res.apk"), "-m", "-J", str(GEN),
                "--output-text-symbols", str(GEN)]
    subprocess.run(command, check=True)

    symbols = read_symbols(GEN / "R.txt")
    for package, names in r_names.items():
        write_library_r(package, names, symbols)


if __name__ == "__main__":
    main()
