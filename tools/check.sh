#!/usr/bin/env bash
# A quick look at whether some files compile: javac on the files named, finding the other classes they use
# in src/main/java, stubs/ and the generated R on the source path (Kotlin sources are not seen: the full
# build, `mvn compile` or tools/left-out.py, has the last word). Needs one full build run first, for R,
# the AARs and target/classpath.txt. BUILD_DIR names another build folder than target.
#     bash tools/check.sh src/main/java/ru/pelraro/util/log/Level.java ...
set -u
cd "$(dirname "$0")/.."
target=${BUILD_DIR:-target}
cp=$(cat "$target/classpath.txt"):$(ls "$target"/aars/*/classes.jar | tr '\n' ':')
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -implicit:none -d "$out" -cp "$cp" \
    -sourcepath "src/main/java:stubs/src/main/java:$target/generated-sources/r" "$@"
code=$?
rm -rf "$out"
exit $code
