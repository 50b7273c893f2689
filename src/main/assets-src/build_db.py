#!/usr/bin/env python3
"""Builds src/main/assets/Youtx.db (the database TravelApplication copies from assets) from Youtx.sql.
Run from the project root: python3 src/main/assets-src/build_db.py"""
import os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, '..', 'assets', 'Youtx.db')
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
con = sqlite3.connect(out)
con.executescript(open(os.path.join(here, 'Youtx.sql'), encoding='utf-8').read())
con.commit()
con.close()
print('wrote', os.path.normpath(out))
