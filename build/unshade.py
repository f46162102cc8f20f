#!/usr/bin/env python3
"""Copies a Kotlin compiler-plugin jar built for kotlin-compiler-embeddable (Gradle) so that it loads in
kotlin-maven-plugin's unshaded compiler: org/jetbrains/kotlin/com/intellij -> com/intellij in class files."""
import struct, sys, zipfile
OLD, NEW = b'org/jetbrains/kotlin/com/intellij', b'com/intellij'
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
def fix(b):
    out, n, i, k = [b[:10]], struct.unpack('>H', b[8:10])[0], 10, 1
    while k < n:
        t = b[i]
        if t == 1:
            ln = struct.unpack('>H', b[i+1:i+3])[0]; s = b[i+3:i+3+ln].replace(OLD, NEW).replace(OLD.replace(b'/', b'.'), b'com.intellij')
            out.append(bytes([1]) + struct.pack('>H', len(s)) + s); i += 3 + ln
        else:
            out.append(b[i:i+1+SIZES[t]]); i += 1 + SIZES[t]
        k += 2 if t in (5, 6) else 1
    out.append(b[i:]); return b''.join(out)
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as dst:
    for e in src.infolist():
        d = src.read(e)
        dst.writestr(e, fix(d) if e.filename.endswith('.class') else d)
