#!/usr/bin/env bash
# Stand-in for the smart card or token: a SoftHSM2 token (a real PKCS#11 token in files).
# Usage: token.sh <folder> [second]
#   token.sh <folder>         makes a new token in <folder>: PIN 1234, one RSA key with a
#                             self-signed certificate
#   token.sh <folder> second  adds a second key and certificate to that token
# The programs reach it through the library /usr/lib/softhsm/libsofthsm2.so, run with
# SOFTHSM2_CONF=<folder>/softhsm2.conf in their environment.
set -euo pipefail
dir=$(realpath -m "$1")
export SOFTHSM2_CONF="$dir/softhsm2.conf"
alias=assinante cn="Assinante Um"
if [ "${2:-}" = second ]; then
  alias=assinante2 cn="Assinante Dois"
else
  rm -rf "$dir"
  mkdir -p "$dir/tokens"
  printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$dir" >"$SOFTHSM2_CONF"
  softhsm2-util --init-token --free --label mivovia --pin 1234 --so-pin 12345678 >/dev/null
fi
printf 'name = SoftHSM\nlibrary = /usr/lib/softhsm/libsofthsm2.so\n' >"$dir/pkcs11.cfg"
keytool -genkeypair -keystore NONE -storetype PKCS11 -providerClass sun.security.pkcs11.SunPKCS11 \
  -providerArg "$dir/pkcs11.cfg" -storepass 1234 -alias "$alias" -keyalg RSA -keysize 2048 \
  -sigalg SHA256withRSA -validity 3650 -dname "CN=$cn, O=Mivovia, C=BR" 2>/dev/null
echo "SOFTHSM2_CONF=$SOFTHSM2_CONF"
