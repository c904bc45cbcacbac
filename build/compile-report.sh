#!/usr/bin/env bash
# Dev aid: compile ALL of src/main/java, ignoring build/sources.txt, and count the errors per file and
# per package.       Usage: bash build/compile-report.sh [OUT]      (OUT default: target/compile-report)
#
#  0. Maven, once (or again with REFRESH=1): builds android-libs and stubs, writes the app's compile
#     class path and keeps a copy of the AARs in target/dev (so several reports may run side by side).
#  1. aapt over src/main/res + the AARs' res -> OUT/android (R classes), the synthetic accessors.
#  2. kotlinc over every .kt, with every .java as a Java source it can see -> OUT/maven.log
#     (in Maven's "[ERROR] file: (line, col) message" form).
#  3. javac alone over every .java + R, -XDshould-stop.ifError=FLOW, so the Java errors are seen while
#     Kotlin does not compile yet (classes declared in .kt files are then missing; counted apart)
#     -> OUT/javac.log
#  4. build/ErrorReport.java -> OUT/summary.txt (printed), {kotlin,java}-by-file.txt,
#     {kotlin,java}-by-package.txt, {kotlin,java}-errors.tsv, {kotlin,java}-clean-files.txt
#  KOTLIN=0 skips step 2 (javac only: about 30 s). The stand-ins of stubs/src/main/java are compiled
#  as sources too, so a report sees them without a Maven run.
# Exit status 0 even when there are errors (it is a report).
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=$(mkdir -p "${1:-$ROOT/target/compile-report}" && cd "${1:-$ROOT/target/compile-report}" && pwd)
DEV=$ROOT/target/dev
cd "$ROOT"
(
  flock 9
  if [ "${REFRESH:-0}" = 1 ] || [ ! -s "$DEV/classpath.txt" ]; then
    echo "compile-report: mvn (android-libs, stubs, the app's class path) ..."
    mkdir -p "$DEV"
    if ! mvn -B -q -DskipTests install > "$DEV/mvn.log" 2>&1 \
      || ! mvn -B -q -pl app initialize dependency:build-classpath -DincludeScope=compile \
           -Dmdep.outputFile="$DEV/classpath.txt" >> "$DEV/mvn.log" 2>&1; then
      echo "compile-report: Maven failed:" >&2; grep -E '^\[ERROR\]' "$DEV/mvn.log" | head -20 >&2; exit 1
    fi
    rm -rf "$DEV/aar"; cp -r "$ROOT/app/target/aar" "$DEV/aar"
  fi
) 9>"$ROOT/target/.dev.lock" || exit 1
rm -rf "$OUT"/*
mkdir -p "$OUT/android"
ln -s "$DEV/aar" "$OUT/android/aar"
APP_PACKAGE=com.ms.engage SRC_MAIN=$ROOT/src/main TARGET=$OUT/android \
  FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk \
  bash "$ROOT/build/android.sh" resources > "$OUT/aapt.log" 2>&1 \
  || { echo "compile-report: aapt failed:" >&2; tail -20 "$OUT/aapt.log" >&2; exit 1; }
mkdir -p "$OUT/synthetic"
java "$ROOT/build/SyntheticAccessors.java" "$ROOT/src/main/res" "$OUT/synthetic" com.ms.engage "$ROOT/src/main/java" > /dev/null
CP=$(cat "$DEV/classpath.txt")
GEN=("$OUT/android/generated-sources/r" "$OUT/synthetic" "$ROOT/stubs/src/main/java")

if [ "${KOTLIN:-1}" != 0 ]; then
  echo "compile-report: kotlinc over every .kt (log: $OUT/maven.log)"
  M2=${M2_REPO:-$HOME/.m2/repository}
  KC=$M2/org/jetbrains/kotlin
  KCP=$KC/kotlin-compiler/1.9.25/kotlin-compiler-1.9.25.jar:$KC/kotlin-stdlib/1.9.25/kotlin-stdlib-1.9.25.jar
  KCP=$KCP:$KC/kotlin-script-runtime/1.9.25/kotlin-script-runtime-1.9.25.jar:$KC/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar
  KCP=$KCP:$M2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar
  # at most two kotlinc runs at a time on this machine (each takes a few GB)
  for slot in 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2 1 2; do
    exec 8>"$ROOT/target/.kotlin.lock.$slot"; flock -n 8 && break; sleep 5
  done
  flock 8
  java -Xmx5g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 \
    -Xnullability-annotations=@android.annotation:warn -cp "$CP" -d "$OUT/kotlin-classes" \
    "$ROOT/src/main/java" "${GEN[@]}" 2>&1 \
    | sed -E "s#^([^:[:space:]]+\.kts?):([0-9]+):([0-9]+): error: (.*)\$#[ERROR] $ROOT/\1: (\2, \3) \4#" > "$OUT/maven.log"
fi

echo "compile-report: javac alone over every .java (log: $OUT/javac.log)"
find "$ROOT/src/main/java" "${GEN[0]}" "${GEN[2]}" -name '*.java' > "$OUT/java-files.txt"
mkdir -p "$OUT/javac-classes"
# once kotlinc compiled everything, javac sees the Kotlin classes
[ -d "$OUT/kotlin-classes" ] && CP=$OUT/kotlin-classes:$CP
javac -d "$OUT/javac-classes" -cp "$CP" -encoding UTF-8 -proc:none -nowarn \
  -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW @"$OUT/java-files.txt" > "$OUT/javac.log" 2>&1

java "$ROOT/build/ErrorReport.java" "$OUT" "$ROOT/src/main/java"
