#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml): every resource that res/ defines and that one of
the given R classes (com.example.test3.R, com.bluetooth.lib.R, com.cmcc.healthcare.R) names keeps that
class's number. Run it after adding resources."""
import os, re, sys, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
given = {}
for f in ['com/example/test3/R.java', 'com/bluetooth/lib/R.java', 'com/cmcc/healthcare/R.java']:
    kind = None
    for line in open(os.path.join(root, 'src/main/java', f), encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind and kind != 'styleable':
            key, num = (kind, m.group(1)), int(m.group(2), 0)
            if given.setdefault(key, num) != num:
                sys.exit('%s/%s has two numbers' % key)
defined, ids = set(), set()
for d in os.listdir(res):
    kind = d.split('-')[0]
    for path in glob.glob(os.path.join(res, d, '*')):
        name = os.path.basename(path)
        if kind == 'values':
            if name in ('public.xml', 'ids.xml'):
                continue
            for t, n in re.findall(r'<(\w[\w-]*)\s+(?:type="\w+"\s+)?name="([\w.]+)"', open(path, encoding='utf-8').read()):
                t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None, 'item': None}.get(t, t)
                if t:
                    defined.add((t, n.replace('.', '_')))
            for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', open(path, encoding='utf-8').read()):
                defined.add((t, n))
            for n in re.findall(r'<attr\s+name="(\w+)"', open(path, encoding='utf-8').read()):
                defined.add(('attr', n))
        else:
            defined.add((kind, name.split('.')[0]))
            if name.endswith('.xml'):
                ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
defined.update(('id', i) for i in ids)
pinned = sorted((k, n, given[(k, n)]) for k, n in defined if (k, n) in given)
used = {}
for k, n, num in pinned:
    if num in used:
        sys.exit('%s/%s and %s/%s share %d' % (k, n, used[num][0], used[num][1], num))
    used[num] = (k, n)
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/pin_ids.py -->\n<resources>\n')
    for k, n, num in pinned:
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (k, n, num))
    out.write('</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/pin_ids.py -->\n<resources>\n')
    for k, n, num in pinned:
        if k == 'id':
            out.write('    <item type="id" name="%s" />\n' % n)
    out.write('</resources>\n')
print('%d pinned' % len(pinned))
