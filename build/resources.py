#!/usr/bin/env python3
"""Build step: unpack the AARs that Maven copied to target/aars, put their classes on the class
path, rewrite their resources into forms Debian's aapt (v1) reads, and link every R class and the
resource apk that Robolectric loads. Usage: python3 build/resources.py [gen-dir]"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
gen = sys.argv[1] if len(sys.argv) > 1 else os.path.join(target, 'generated-sources', 'r')
framework = '/usr/share/android-framework-res/framework-res.apk'


def unpack(kind, classes):
    """Unzips each AAR of target/aars/<kind>; its jars go into the classes folder."""
    out = []
    folder = os.path.join(target, 'aars', kind)
    for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(target, 'aars', 'x', name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(folder, name)) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, 'classes.jar')]
            libs = os.path.join(dest, 'libs')
            jars += [os.path.join(libs, j) for j in os.listdir(libs)] if os.path.isdir(libs) else []
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        out.append(dest)
    return out


def rewrite(src, dest):
    """Copies a library's res folder in the forms aapt v1 accepts."""
    for folder in os.listdir(src):
        if re.search(r'-v3\d\b', folder):
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(path, os.path.join(dest, folder, f))
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<item name="([^"]+)" type="id"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = text.replace('"@id/', '"@+id/')
            open(os.path.join(dest, folder, f), 'w', encoding='utf-8').write(text)


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack('main', classes)
    unpack('test', test_classes)
    res_args, packages = [], []
    for lib in libs:
        res = os.path.join(lib, 'res')
        manifest = open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        copy = os.path.join(target, 'aars', 'res', os.path.basename(lib))
        if not os.path.isdir(copy):
            rewrite(res, copy)
        res_args += ['-S', copy]
        packages.append(package)
    os.makedirs(gen, exist_ok=True)
    assets = os.path.join(root, 'src', 'main', 'assets')
    apk = os.path.join(target, 'resources.ap_') if len(sys.argv) < 2 else os.path.join(gen, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--custom-package', 'com.garnedex.myapplication',
           '-M', os.path.join(root, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(root, 'src', 'main', 'res')] + res_args + \
          (['-A', assets] if os.path.isdir(assets) else []) + \
          ['-I', framework, '-J', gen, '--extra-packages', ':'.join(packages), '-F', apk]
    subprocess.run(cmd, check=True)
    if len(sys.argv) > 1:
        return
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=com.garnedex.myapplication\n')


if __name__ == '__main__':
    main()
