#!/usr/bin/env python3
"""Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
classes on the compile and test classpaths, mends the library resources that Debian's aapt (v1) can't
read, pins the app's resource ids to the committed R.java, runs aapt and writes Robolectric's
test_config.properties."""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
RES = os.path.join(ROOT, "src/main/res")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
R_JAVA = os.path.join(ROOT, "src/main/java/com/obralia/exchangeofficial/R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-", "espresso-idling-resource-")


def unpack_classes(jar_path, into):
    with zipfile.ZipFile(jar_path) as jar:
        for name in jar.namelist():
            if not name.startswith("META-INF/") and not name.endswith("/"):
                jar.extract(name, into)


def unpack_aars():
    """Each AAR to target/aar-x/NAME; its classes.jar and libs/*.jar to target/classes (test-classes
    for the test-only AARs). Returns the unpacked folders of the app's AARs."""
    folders = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(TARGET, "aar-x", name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            classes = os.path.join(TARGET, "test-classes" if name.startswith(TEST_ONLY) else "classes")
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.isfile(jar):
                    unpack_classes(jar, classes)
            mend_resources(os.path.join(out, "res"))
        if not name.startswith(TEST_ONLY):
            folders.append(out)
    return folders


def mend_resources(res):
    """The library resources that aapt v1 against the API-29 framework refuses, each made readable."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
    macros = {}
    files = sorted(glob.glob(os.path.join(res, "*", "*.xml")))
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
        new = re.sub(r'<attr name="(android:[^"]+)"\s+format="[^"]+"', r'<attr name="\1"', new)
        new = re.sub(r'<attr format="[^"]+" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = new.replace('<attr name="android:lStar"/>', '<attr name="lStarCompat"/>')
        if '<attr name="lStarCompat"/>' in new and "<declare-styleable" in new:
            new = new.replace("<declare-styleable", '<attr name="lStarCompat" format="float"/>\n<declare-styleable', 1)
        if os.path.basename(os.path.dirname(f)).startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def public_xml():
    """A values folder pinning each app resource that exists to its id in the committed R.java."""
    r_text = open(R_JAVA, encoding="utf-8").read()
    existing = {}
    for path in glob.glob(os.path.join(RES, "*", "*")):
        kind = os.path.basename(os.path.dirname(path)).split("-")[0]
        if kind == "values":
            for t, n in re.findall(r'<(color|string|style|dimen)\s+name="([^"]+)"', open(path, encoding="utf-8").read()):
                existing.setdefault(t, set()).add(n.replace(".", "_"))
        else:
            existing.setdefault(kind, set()).add(os.path.basename(path).split(".")[0])
    lines = ["<resources>"]
    for kind, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", r_text, re.S):
        for name, value in re.findall(r"int (\w+) = (\d+);", body):
            if kind == "id":
                lines.append(f'  <item type="id" name="{name}"/>')
            elif name not in existing.get(kind, ()):
                continue
            if kind == "style":
                name = name.replace("_", ".")
            lines.append(f'  <public type="{kind}" name="{name}" id="0x{int(value):08x}"/>')
    lines.append("</resources>")
    folder = os.path.join(TARGET, "res-public", "values")
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "public.xml"), "w").write("\n".join(lines) + "\n")
    return os.path.dirname(folder)


def main():
    os.makedirs(os.path.join(TARGET, "classes"), exist_ok=True)
    folders = unpack_aars()
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", RES, "-S", public_xml()]
    packages = []
    for folder in folders:
        if os.path.isdir(os.path.join(folder, "res")):
            cmd += ["-S", os.path.join(folder, "res")]
        r_txt = os.path.join(folder, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(re.search(r'package="([^"]+)"', open(os.path.join(folder, "AndroidManifest.xml")).read()).group(1))
    cmd += ["-I", FRAMEWORK, "-F", os.path.join(TARGET, "app.apk"), "-J", gen,
            "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, "com/obralia/exchangeofficial/R.java"))
    for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(r, encoding="utf-8").read()
        open(r, "w", encoding="utf-8").write(text.replace("ColorStateListItem_lStarCompat", "ColorStateListItem_android_lStar"))
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={TARGET}/app.apk\n"
        "android_custom_package=com.obralia.exchangeofficial\n")


if __name__ == "__main__":
    main()
