#!/usr/bin/env python3
"""Development aid: writes src/main/res/values/public.xml and ids.xml from the committed R.java,
so that aapt gives every shipped resource the id the code was compiled with. Run from the project root
after adding or removing a resource."""
import glob, os, re
import xml.etree.ElementTree as ET

R_JAVA = 'src/main/java/com/p2p/microtransmit/R.java'
RES = 'src/main/res'

ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.search(r'public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'public static final int (\w+)=(0x7f[0-9a-f]{6});', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

shipped = {}
def add(kind, name):
    shipped.setdefault(kind, {})[name.replace('.', '_')] = name

for d in glob.glob(os.path.join(RES, '*')):
    kind = os.path.basename(d).split('-')[0]
    if kind == 'values':
        for f in glob.glob(os.path.join(d, '*.xml')):
            if os.path.basename(f) in ('public.xml', 'ids.xml'):
                continue
            for el in ET.parse(f).getroot().iter():
                name = el.get('name')
                if not name:
                    continue
                tag = el.tag
                if tag in ('string-array', 'integer-array'):
                    tag = 'array'
                if tag == 'item':
                    tag = el.get('type') or ''
                if tag in ('string', 'color', 'dimen', 'style', 'array', 'attr', 'integer', 'bool'):
                    add(tag, name)
    else:
        for f in os.listdir(d):
            add(kind, f.split('.')[0])

with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids['id']):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
shipped['id'] = {n: n for n in ids['id']}

rows = []
for kind, names in ids.items():
    for name, value in names.items():
        if name in shipped.get(kind, {}):
            rows.append((value, kind, shipped[kind][name]))
with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for value, kind, name in sorted(rows):
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    out.write('</resources>\n')
missing = sorted((k, n) for k, names in shipped.items() for n in names if n not in ids.get(k, {}))
for k, n in missing:
    print('not in R.java: %s/%s' % (k, n))
