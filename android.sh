#!/bin/bash
# Build helper, run by Maven (generate-sources): fetch the AARs/JARs listed in android-deps.txt
# ("group:artifact:version[:jar] [test]") through Maven, unpack their classes into
# target/(test-)classes, patch their res/ for Debian's aapt v10 (API 29) and build the R classes
# and target/resources.ap_ for Robolectric (binary resources mode).
set -eu; shopt -s nullglob
R=${M2_REPO:-$HOME/.m2/repository} T=target/aar
mkdir -p $T target/classes target/test-classes target/generated-sources/r
# One Maven call fetches the flat list: a throwaway pom with every entry and no transitive deps.
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>'
  while read -r gav scope; do IFS=: read -r g a v e <<<"$gav"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${e:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < android-deps.txt; echo '</dependencies></project>'; } > target/fetch-pom.xml
mvn -q -B -f target/fetch-pom.xml dependency:resolve
S=() P=()
while read -r gav scope; do
  IFS=: read -r g a v e <<<"$gav"; e=${e:-aar}; p=${g//.//}/$a/$v/$a-$v.$e
  o=target/${scope:+test-}classes
  if [ $e = jar ]; then unzip -qo $R/$p -d $o; continue; fi
  d=$T/$g.$a; rm -rf $d; unzip -qo $R/$p -d $d; for j in $d/classes.jar $d/libs/*.jar; do unzip -qo $j -d $o; done
  if [ -d $d/res ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done < android-deps.txt
# aapt2-only syntax -> aapt1; drop API 30+ res dirs; android:lStar (API 31) -> local attr (same R field name)
rm -rf $T/*/res/*-v3[0-9]*
find $T/*/res -name '*.xml' | xargs -r perl -0777 -i -pe '
  BEGIN { for (glob "'$T'/*/res/values/values.xml") { open F, $_; local $/; %m = (%m, <F> =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) } }
  1 while s/\@macro\/(\w+)/$m{$1}/g; s/\s*<macro name=.*?<\/macro>//g;
  s/<id name=("[^"]*")/<item type="id" name=$1/g; s/="\@id\//="\@+id\//g;
  s/<dimen name=("[^"]*")>([^<]*%)<\/dimen>/<item name=$1 type="dimen">$2<\/item>/g;
  s/"android:lStar"/"android_lStar" format="float"/g; s/(<attr) format="[^"]*"( name="android:)/$1$2/g'
aapt package -f -m --auto-add-overlay --extra-packages $(IFS=:; echo "${P[*]}") -M src/main/AndroidManifest.xml -S src/main/res \
  "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
javac --release 17 -nowarn -d target/classes $(find target/generated-sources/r -name R.java)
