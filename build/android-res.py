#!/usr/bin/env python3
"""Compile app + AAR resources with Debian's aapt2 (against Debian's API-29 framework-res.apk)
into target/resources.ap_ and generate R.java for the app and every AAR package.
AAR resources that use framework attributes newer than API 29 (android:lStar, ...) are
sanitized first: such <attr>/<item> entries and XML attributes are dropped.
The app package gets the full R; every other R package (each AAR's, and the extra packages named
after the work dir) gets a thin R whose inner classes extend the app's, so the fields resolve there.
usage: android-res.py <aar dir> <app manifest> <app res dir> <R java out> <ap_ out> <work dir> [extra R packages]"""
import os, re, subprocess, sys, shutil, glob
aar_dir, manifest, app_res, r_out, ap_out, work = sys.argv[1:7]
extra_r = [x for a in sys.argv[7:] for x in a.split(':') if x]
FW = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
dump = subprocess.run(['aapt2', 'dump', 'resources', FW], capture_output=True, text=True).stdout
known = {}
for m in re.finditer(r'resource 0x01[0-9a-f]{6} (\w+)/([\w.]+)', dump):
    known.setdefault(m.group(1), set()).add(m.group(2))
attrs = known['attr']
def unknown_attr(n): return n not in attrs
def sanitize_values(t):
    t = re.sub(r'<attr\s+name="android:([\w]+)"\s*/>', lambda m: '' if unknown_attr(m.group(1)) else m.group(0), t)
    t = re.sub(r'<attr\s+name="android:([\w]+)"\s*>.*?</attr>', lambda m: '' if unknown_attr(m.group(1)) else m.group(0), t, flags=re.S)
    t = re.sub(r'<item\s+name="android:([\w]+)"\s*>.*?</item>', lambda m: '' if unknown_attr(m.group(1)) else m.group(0), t, flags=re.S)
    t = re.sub(r'<item\s+name="android:([\w]+)"\s*/>', lambda m: '' if unknown_attr(m.group(1)) else m.group(0), t)
    macros = dict((m.group(1), m.group(2).strip()) for m in re.finditer(r'<macro\s+name="([^"]*)"\s*>(.*?)</macro>', t, flags=re.S))
    for _ in range(3):
        t = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    t = re.sub(r'<macro\s+name="[^"]*"\s*>.*?</macro>', '', t, flags=re.S)
    t = re.sub(r'<macro\s+name="[^"]*"\s*/>', '', t)
    return t
def sanitize_xml(t):
    return re.sub(r'\s+android:([\w]+)="[^"]*"', lambda m: '' if unknown_attr(m.group(1)) else m.group(0), t)
MACROS = {}
def expand_macros(t):
    for _ in range(3):
        t = re.sub(r'@macro/([\w.]+)', lambda m: MACROS.get(m.group(1), m.group(0)), t)
    return t
shutil.rmtree(work, ignore_errors=True); os.makedirs(work + '/flat')
libs, pkgs = [], set()
for d in sorted(glob.glob(os.path.join(aar_dir, '*', ''))):
    name = os.path.basename(os.path.dirname(d))
    mf = os.path.join(d, 'AndroidManifest.xml')
    if os.path.exists(os.path.join(d, 'R.txt')) and os.path.getsize(os.path.join(d, 'R.txt')) > 0 and os.path.exists(mf):
        m = re.search(r'package="([\w.]+)"', open(mf, encoding='utf-8').read())
        if m: pkgs.add(m.group(1))
    res = os.path.join(d, 'res')
    if re.search(os.environ.get('SKIP_RES', r'-28\.0\.0$|-23\.2\.1$|-1\.1\.1$'), name): continue
    if not os.path.isdir(res) or not os.listdir(res): continue
    dst = os.path.join(work, 'res', name)
    MACROS.clear()
    for vf in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for m in re.finditer(r'<macro\s+name="([^"]*)"\s*>(.*?)</macro>', open(vf, encoding='utf-8').read(), flags=re.S):
            MACROS[m.group(1)] = m.group(2).strip()
    for root, _, files in os.walk(res):
        for f in files:
            src = os.path.join(root, f); rel = os.path.relpath(src, res); out = os.path.join(dst, rel)
            mv = re.search(r'-v(\d+)(?:[-/]|$)', os.path.dirname(rel))
            if mv and int(mv.group(1)) > 29: continue
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if f.endswith('.xml'):
                t = open(src, encoding='utf-8').read()
                t = expand_macros(t)
                t = sanitize_values(t) if rel.startswith('values') else sanitize_xml(t)
                open(out, 'w', encoding='utf-8').write(t)
            else:
                shutil.copyfile(src, out)
    z = os.path.join(work, 'flat', name + '.zip')
    subprocess.run(['aapt2', 'compile', '--dir', dst, '-o', z], check=True)
    libs.append(z)
app_z = os.path.join(work, 'app.zip')
subprocess.run(['aapt2', 'compile', '--dir', app_res, '-o', app_z], check=True)
shutil.rmtree(r_out, ignore_errors=True); os.makedirs(r_out)
cmd = ['aapt2', 'link', '-o', ap_out, '-I', FW, '--manifest', manifest, '--java', r_out, '--auto-add-overlay']
assets = os.path.join(os.path.dirname(manifest), 'assets')
if os.path.isdir(assets): cmd += ['-A', assets]
app_pkg = re.search(r'package="([\w.]+)"', open(manifest, encoding='utf-8').read()).group(1)
pkgs.discard(app_pkg)
pkgs.update(extra_r)
for z in libs: cmd += ['-R', z]
cmd.append(app_z)
r = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write(r.stderr)
if r.returncode: sys.exit(r.returncode)
app_r = os.path.join(r_out, *app_pkg.split('.'), 'R.java')
t = open(app_r, encoding='utf-8').read().replace('public static final class ', 'public static class ')
# styleable indexes of framework attrs newer than API 29 were dropped above; libraries still read them,
# so each X_android_Y that a library declares points at the library's own X_Y attr where there is one
have = dict(re.findall(r'public static final int (\w+)=(\w+);', t))
alias = {}
for rt in glob.glob(os.path.join(aar_dir, '*', 'R.txt')):
    for m in re.finditer(r'^int styleable (\w+)_android_(\w+) ', open(rt, encoding='utf-8').read(), re.M):
        f, own = f'{m.group(1)}_android_{m.group(2)}', f'{m.group(1)}_{m.group(2)}'
        if f not in have and own in have: alias[f] = have[own]
if alias:
    t = t.replace('public static class styleable {', 'public static class styleable {\n' + ''.join(f'    public static final int {f}={o};\n' for f, o in sorted(alias.items())), 1)
open(app_r, 'w', encoding='utf-8').write(t)
inner = re.findall(r'public static class (\w+)', t)
for pkg in sorted(pkgs):
    d = os.path.join(r_out, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    body = ''.join(f'  public static final class {n} extends {app_pkg}.R.{n} {{}}\n' for n in inner)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write(f'package {pkg};\n\npublic final class R {{\n{body}}}\n')
print(f'android-res: {len(libs)} AAR res dirs, R for {app_pkg} + {len(pkgs)} packages -> {ap_out}')
