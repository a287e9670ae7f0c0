#!/usr/bin/env bash
# Rewrites a res folder in place so that Debian's aapt 1 takes it: in values*, <id name="x"/> becomes
# <item type="id" name="x"/> and android: attrs lose their format; elsewhere "@id/ becomes "@+id/.
set -euo pipefail
find "$1" -path '*/values*' -name '*.xml' -exec perl -pi -e \
  's#<id\s+name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr\s+name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
find "$1" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
