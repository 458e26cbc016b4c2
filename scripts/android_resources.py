#!/usr/bin/env python3
"""Build step for the Maven build: unpacks the AARs that maven-dependency-plugin copied into
target/aars, puts their classes on the class path (target/classes, test AARs in
target/test-classes), and runs Debian's aapt (v1) over src/main/res and the AARs' res to make R
(target/generated-sources/r) and the resource package that Robolectric loads
(target/resources.ap_).

aapt v1 does not read three forms found in aapt2-era AAR resources; they are rewritten in the
unpacked copies: <id name=.../> items, format= on redeclared android: attributes in styleables,
and forward @id/ references in non-values XML."""
import glob, os, re, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
unpacked = os.path.join(target, "aar")


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpacked, name)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        fix_res(os.path.join(dest, "res"))
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])
    return dest


def fix_res(res):
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r"<id name=", '<item type="id" name=', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", new)
            new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def package_of(dest):
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar"))):
    dest = unpack(aar, os.path.join(target, "classes"))
    if os.path.isdir(os.path.join(dest, "res")):
        res_dirs.append(os.path.join(dest, "res"))
    r_txt = os.path.join(dest, "R.txt")
    if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
        packages.append(package_of(dest))
for aar in sorted(glob.glob(os.path.join(target, "aars", "test", "*.aar"))):
    unpack(aar, os.path.join(target, "test-classes"))

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["-J", gen, "--extra-packages", ":".join(sorted(set(packages))),
        "-F", os.path.join(target, "resources.ap_")]
sys.exit(subprocess.run(cmd).returncode)
