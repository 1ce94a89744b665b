#!/usr/bin/env python3
"""Puts the AARs' classes where Maven can't: usage aars.py AAR_DIR CLASSES TEST_CLASSES R_SRC.

Each AAR's classes.jar is unzipped into CLASSES (androidx.test monitor into TEST_CLASSES, as
Robolectric needs it only for tests). classes.jar holds no R class, so one is written as Java
source into R_SRC from the AAR's R.txt, in the package its manifest names. A library's R.txt
leaves ids at 0, and views refuse 0 as a tag key, so each id gets its own value in 0x7e......
"""
import collections, io, os, re, sys, zipfile

aar_dir, classes, test_classes, r_src = sys.argv[1:5]
next_id = 0x7e000001
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith(".aar"):
        continue
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
            jar.extractall(test_classes if name.startswith("monitor") else classes)
        entries = aar.namelist()
        if "R.txt" not in entries:
            continue
        manifest = aar.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        types = collections.OrderedDict()
        for line in aar.read("R.txt").decode("utf-8").splitlines():
            parts = line.split(" ", 3)
            if len(parts) == 4:
                kind, rtype, field, value = parts
                if kind == "int[]":
                    value = "{" + value.strip("{} ") + "}"
                elif rtype != "styleable":
                    value, next_id = hex(next_id), next_id + 1
                types.setdefault(rtype, []).append(f"    public static {kind} {field} = {value};")
    if not types:
        continue
    out = os.path.join(r_src, *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, fields in types.items():
            f.write(f"  public static final class {rtype} {{\n" + "\n".join(fields) + "\n  }\n")
        f.write("}\n")
