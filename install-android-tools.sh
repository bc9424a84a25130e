#!/bin/sh
# Debian packages the Maven build calls: aapt, framework-res.apk (aapt -I), unzip (aar unpacking).
set -e
if command -v aapt >/dev/null && command -v unzip >/dev/null \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip
