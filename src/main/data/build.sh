#!/bin/sh
# Builds the app's local data from the SQL text beside this script:
# OUTDIR/xls1.db, OUTDIR/standing.db and OUTDIR/data.zip (main, AV/pub, AV/<files>, NE/news).
# Needs sqlite3 and python3. Usage: sh build.sh OUTDIR
set -e
[ $# -eq 1 ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
SRC=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
OUT=$(cd "$1" && pwd)
STAGE="$OUT/data-stage"
rm -rf "$STAGE" "$OUT/xls1.db" "$OUT/standing.db" "$OUT/data.zip"
mkdir -p "$STAGE/AV" "$STAGE/NE"

sqlite3 -bail "$OUT/xls1.db" < "$SRC/xls1.sql"
sqlite3 -bail "$OUT/standing.db" < "$SRC/standing.sql"
sqlite3 -bail "$STAGE/main" < "$SRC/main.sql"
sqlite3 -bail "$STAGE/AV/pub" < "$SRC/pub.sql"
sqlite3 -bail "$STAGE/NE/news" < "$SRC/news.sql"
cp "$SRC/AV/agenda1.html" "$SRC/AV/orderpaper1.pdf" "$STAGE/AV/"

(cd "$STAGE" && python3 -m zipfile -c "$OUT/data.zip" main AV NE)
rm -rf "$STAGE"
