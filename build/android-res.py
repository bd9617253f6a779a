#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar, puts their classes into
target/classes and makes R (the app's and one per library) with Debian's aapt."""
import glob, os, re, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target = sys.argv[1] if len(sys.argv) > 1 else "target"
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
    out = aar[:-4]
    if not os.path.isdir(out) or os.path.getmtime(out) < os.path.getmtime(aar):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
    res = os.path.join(out, "res")
    rtxt = os.path.join(out, "R.txt")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for res in res_dirs:
    cmd += ["-S", res]
if os.path.isdir("src/main/assets"):
    cmd += ["-A", "src/main/assets"]
cmd += ["-I", FRAMEWORK, "-J", os.path.join(target, "generated-sources", "r"),
        "--extra-packages", ":".join(sorted(set(packages))),
        "-F", os.path.join(target, "resources.ap_")]
os.makedirs(os.path.join(target, "generated-sources", "r"), exist_ok=True)
sys.exit(subprocess.call(cmd))
