# Builds res/raw/iat3sys.db and res/raw/iat3.db from the schema files beside this script.
import os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
raw = os.path.join(here, '..', 'res', 'raw')
os.makedirs(raw, exist_ok=True)
for name in ('iat3sys', 'iat3'):
    out = os.path.join(raw, name + '.db')
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.execute('PRAGMA page_size = 1024')
    db.executescript(open(os.path.join(here, name + '.sql'), encoding='utf-8').read())
    db.commit()
    db.execute('VACUUM')
    db.close()
