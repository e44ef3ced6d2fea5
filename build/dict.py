#!/usr/bin/env python3
# Turns the word list (english, chinese, use_method, sentorig, senttrans; tab-separated) into the
# word database the app opens as R.raw.junior_dict. Usage: dict.py LIST.txt OUT.db
import sqlite3, sys, os

src, out = sys.argv[1], sys.argv[2]
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute("CREATE TABLE android_metadata (locale TEXT)")
db.execute("INSERT INTO android_metadata VALUES ('en_US')")
db.execute("CREATE TABLE word (_id INTEGER PRIMARY KEY AUTOINCREMENT, english TEXT, chinese TEXT,"
           " use_method TEXT, sentorig TEXT, senttrans TEXT, version INTEGER)")
db.execute("CREATE TABLE datebaseversion (datebaseversion INTEGER)")
db.execute("INSERT INTO datebaseversion VALUES (2)")
with open(src, encoding="utf-8") as f:
    for line in f:
        cols = (line.rstrip("\n").split("\t") + [""] * 5)[:5]
        if cols[0]:
            db.execute("INSERT INTO word (english, chinese, use_method, sentorig, senttrans, version)"
                       " VALUES (?, ?, ?, ?, ?, 1)", cols)
db.commit()
db.close()
