#!/usr/bin/env python3
"""Writes values/public.xml for aapt from the committed R.java, so each resource keeps R.java's value.

usage: r2public.py RES_DIR R.java OUT_public.xml

Pins every resource that RES_DIR holds and R.java names (style fields have '.' as '_'),
and declares every R.id so that each pinned id exists.
"""
import glob
import os
import re
import sys
from xml.sax.saxutils import quoteattr

res_dir, r_file, out = sys.argv[1:4]
present = set()
for path in glob.glob(os.path.join(res_dir, "*", "*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    if folder == "values":
        text = open(path, encoding="utf-8").read()
        for tag, name in re.findall(r'<(\w[\w-]*)\b[^>]*\bname="([^"]+)"', text):
            kind = {"item": None, "declare-styleable": None, "string-array": "array",
                    "integer-array": "array"}.get(tag, tag)
            if tag == "item":
                m = re.search(r'<item\b[^>]*\btype="(\w+)"[^>]*\bname="%s"|<item\b[^>]*\bname="%s"[^>]*\btype="(\w+)"'
                              % (re.escape(name), re.escape(name)), text)
                kind = m and (m.group(1) or m.group(2))
            if kind:
                present.add((kind, name.replace(".", "_"), name))
        for name in re.findall(r'<attr\b[^>]*\bname="([^":]+)"', text):
            present.add(("attr", name, name))
    else:
        present.add((folder, os.path.basename(path).split(".")[0], os.path.basename(path).split(".")[0]))
real = {(t, f): n for t, f, n in present}

entries = {}
cls = None
for line in open(r_file, encoding="utf-8"):
    m = re.search(r"\bclass\s+(\w+)\s*\{", line)
    if m:
        cls = m.group(1)
    for name, val in re.findall(r"\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line):
        if cls not in (None, "R", "styleable"):
            entries[(cls, name)] = int(val, 0)

with open(out, "w", encoding="utf-8") as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(entries.items(), key=lambda kv: kv[1]):
        if t == "id":
            o.write('    <item type="id" name=%s />\n' % quoteattr(n))
        elif (t, n) not in real:
            continue
        o.write('    <public type=%s name=%s id="0x%08x" />\n' % (quoteattr(t), quoteattr(real.get((t, n), n)), v))
    o.write("</resources>\n")
