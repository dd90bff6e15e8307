#!/usr/bin/env python3
"""Rewrite resources of unpacked .aar files so that aapt v1 (Debian, framework API 29) accepts them.
Usage: fix-aar-res.py <aar-dir>...   (each dir has a res/ folder; files are changed in place)
 - <id name="x"/>                         -> <item type="id" name="x"/>
 - <macro name="m">v</macro> (aapt2 only)  -> removed, every @macro/m replaced by v
 - <attr name="android:x" format=".."/>    -> format dropped inside <declare-styleable>
 - @id/x in layout/menu/xml files       -> @+id/x (aapt v1 rejects forward references to ids)
 - <dimen name="d">30%</dimen>             -> <fraction name="d">30%</fraction>, @dimen/d -> @fraction/d
 - framework attrs unknown to the -I framework (list in $FW_ATTRS, one name a line), e.g. android:lStar (API 31):
   in a <declare-styleable> renamed to a local attr "android_X" (keeps the R.styleable.*_android_X field that
   the library's code reads), dropped from styles (<item name="android:X">) and from XML files (android:X="..")
 - values-vNN / -vNN folders with NN > MAX_API (default 29) are dropped (they reference newer framework
   resources that framework-res.apk API 29 does not have)
"""
import os, re, sys, shutil

MAX_API = int(os.environ.get("AAPT_MAX_API", "29"))
ID_RE = re.compile(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)')
MACRO_RE = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
STYLEABLE_RE = re.compile(r'<declare-styleable\b.*?</declare-styleable>', re.S)
ANDROID_ATTR_FMT_RE = re.compile(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]+")|(<attr\b[^>]*?name="android:[^"]+"[^>]*?)\s+format="[^"]*"')
PCT_DIMEN_RE = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>')
VQUAL_RE = re.compile(r'-v(\d+)$')

KNOWN = None
if os.environ.get("FW_ATTRS"):
    with open(os.environ["FW_ATTRS"]) as fh:
        KNOWN = set(l.strip() for l in fh if l.strip())
defined_local = set()

def unknown(name):
    return KNOWN is not None and name not in KNOWN

def fix_unknown_in_values(t):
    def styleable(m):
        block = m.group(0)
        def attr(am):
            n = am.group(1)
            if not unknown(n):
                return am.group(0)
            if n in defined_local:
                return '<attr name="android_%s"/>' % n
            defined_local.add(n)
            return '<attr name="android_%s" format="float|integer|boolean|color|dimension|fraction|string|reference"/>' % n
        return re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"[^>]*/>', attr, block)
    t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, t, flags=re.S)
    t = re.sub(r'\s*<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>.*?</item>',
               lambda m: "" if unknown(m.group(1)) else m.group(0), t, flags=re.S)
    return t

def fix_unknown_in_xml(t):
    return re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', lambda m: "" if unknown(m.group(1)) else m.group(0), t)

def fix_styleable(block):
    def repl(m):
        if m.group(1) is not None:
            return m.group(1) + m.group(2)
        return m.group(3)
    return ANDROID_ATTR_FMT_RE.sub(repl, block)

def fix_dir(aar_dir):
    res = os.path.join(aar_dir, "res")
    if not os.path.isdir(res):
        return
    for sub in list(os.listdir(res)):
        m = VQUAL_RE.search(sub)
        if m and int(m.group(1)) > MAX_API:
            shutil.rmtree(os.path.join(res, sub))
    macros = {}
    pct = set()
    files = []
    for root, _, names in os.walk(res):
        for n in names:
            if n.endswith(".xml"):
                files.append(os.path.join(root, n))
    texts = {}
    for f in files:
        with open(f, encoding="utf-8") as fh:
            t = fh.read()
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            t = ID_RE.sub(lambda m: '<item type="id" name="%s"/>' % m.group(1), t)
            for m in MACRO_RE.finditer(t):
                macros[m.group(1)] = m.group(2).strip()
            t = MACRO_RE.sub("", t)
            for m in PCT_DIMEN_RE.finditer(t):
                pct.add(m.group(1))
            t = PCT_DIMEN_RE.sub(lambda m: '<fraction name="%s">%s</fraction>' % (m.group(1), m.group(2)), t)
            t = STYLEABLE_RE.sub(lambda m: fix_styleable(m.group(0)), t)
            t = fix_unknown_in_values(t)
        else:
            t = t.replace('"@id/', '"@+id/')
            t = fix_unknown_in_xml(t)
        texts[f] = t
    if macros:
        for _ in range(5):  # macros may point at macros
            changed = False
            for k, v in list(macros.items()):
                nv = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), v)
                if nv != v:
                    macros[k] = nv; changed = True
            if not changed:
                break
        for f, t in texts.items():
            texts[f] = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    if pct:
        for f, t in texts.items():
            texts[f] = re.sub(r'@dimen/([A-Za-z0-9_.]+)', lambda m: ('@fraction/' if m.group(1) in pct else '@dimen/') + m.group(1), t)
    for f, t in texts.items():
        with open(f, "w", encoding="utf-8") as fh:
            fh.write(t)

for d in sys.argv[1:]:
    fix_dir(d)
