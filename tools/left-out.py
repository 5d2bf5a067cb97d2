#!/usr/bin/env python3
"""Recomputes left-out.txt: the first commit's files under src/main/java that do not compile yet.

Starts from every file of src/main/java, runs the Maven build's compile, puts each file that kotlinc or javac
names in an error on the list, and compiles again until the build passes. Each file stands under a comment
line that gives its first error. A file added since the first commit that fails is reported: it must compile.

    python3 tools/left-out.py [--build-dir DIR] [--list FILE] [--keep]

--build-dir and --list let several people run it at once (defaults: target, left-out.txt); --keep starts
from the files already on the list instead of from none.
"""
import argparse, collections, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = 'src/main/java/'
JAVAC = re.compile(r'^\[ERROR\] (/\S+?\.java):\[(\d+),\d+\] (.*)$')
SUPERTYPES = re.compile(r'^\[ERROR\]\s+class ([\w.]+), unresolved supertypes: (.*)$')
KOTLINC = re.compile(r'^\[ERROR\] (/\S+?\.(?:kt|java)): \((\d+), \d+\) (.*)$')


def first_commit_files():
    root = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], cwd=ROOT, capture_output=True,
                          text=True, check=True).stdout.split()[-1]
    out = subprocess.run(['git', 'ls-tree', '-r', '--name-only', root, SRC], cwd=ROOT, capture_output=True,
                         text=True, check=True).stdout
    return {p[len(SRC):] for p in out.splitlines()}


def read_list(path):
    if not os.path.exists(path):
        return {}
    reasons, reason = {}, ''
    for line in open(path, encoding='utf-8'):
        line = line.rstrip('\n')
        if line.startswith('#'):
            reason = line[1:].strip()
        elif line.strip():
            reasons[line.strip()] = reason
    return reasons


def write_list(path, reasons):
    groups = collections.defaultdict(list)
    for f, why in reasons.items():
        groups[why].append(f)
    with open(path, 'w', encoding='utf-8') as out:
        for why in sorted(groups):
            out.write('# %s\n' % why)
            for f in sorted(groups[why]):
                out.write(f + '\n')


def compile_once(build_dir, list_path):
    cmd = ['mvn', '-o', '-q', '-B', 'compile', '-Dstyle.color=never', '-Dbuild.dir=' + build_dir, '-Dleft.out=' + list_path]
    run = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)
    errors = collections.OrderedDict()
    lines = re.sub(r'\x1b\[[0-9;]*m', '', run.stdout).splitlines()
    for i, line in enumerate(lines):
        m = SUPERTYPES.match(line)
        if m:
            # a Java class that Kotlin code uses, with a missing parent: javac would refuse it too
            parts = m.group(1).split('.')
            while parts:
                path = os.path.join(build_dir, 'build-src', *parts) + '.java'
                if os.path.exists(path):
                    errors.setdefault(os.path.realpath(path), 'unresolved supertypes: ' + m.group(2))
                    break
                parts.pop()
            continue
        m = JAVAC.match(line) or KOTLINC.match(line)
        if not m:
            continue
        text = m.group(3).strip()
        if i + 1 < len(lines) and lines[i + 1].strip().startswith('symbol:'):
            text += ' (' + lines[i + 1].strip() + ')'
        errors.setdefault(os.path.realpath(m.group(1)), text)
    return run.returncode, errors, run.stdout


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--build-dir', default=os.path.join(ROOT, 'target'))
    ap.add_argument('--list', default=os.path.join(ROOT, 'left-out.txt'))
    ap.add_argument('--keep', action='store_true')
    a = ap.parse_args()
    build_dir, list_path = os.path.abspath(a.build_dir), os.path.abspath(a.list)
    first = first_commit_files()
    reasons = read_list(list_path) if a.keep else {}
    build_src = os.path.realpath(os.path.join(build_dir, 'build-src')) + '/'
    for round_no in range(1, 60):
        write_list(list_path, reasons)
        code, errors, output = compile_once(build_dir, list_path)
        if code == 0:
            print('round %d: the build compiles; %d files left out' % (round_no, len(reasons)))
            return 0
        if not errors:
            print(output[-5000:])
            print('the build failed with no error in a source file')
            return 1
        added = 0
        for path, text in errors.items():
            if not path.startswith(build_src):
                print('error outside the first commit\'s sources: %s: %s' % (path, text))
                continue
            rel = path[len(build_src):]
            if rel not in first:
                print('added file does not compile: %s: %s' % (rel, text))
            if rel not in reasons:
                reasons[rel] = text
                added += 1
                if len(errors) <= 3:
                    print('  left out: %s: %s' % (rel, text))
        print('round %d: %d errors, %d more files left out (%d in all)' % (round_no, len(errors), added, len(reasons)))
        if not added:
            print(output[-5000:])
            return 1
    return 1


if __name__ == '__main__':
    sys.exit(main())
