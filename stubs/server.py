#!/usr/bin/env python3
"""Stand-in for the dealer web service, which can't be had here.

It answers the app's calls (login, device registration, leads, the classification and advert
databases and the upload of changes) from a data folder:

  users.json           [{"email", "password", "limit"}]  (limit -1: no advert limit)
  classification.json  {"categories": [[id, name, portalid]], "makes": [[id, name]],
                        "category_makes": [[categoryid, makeid]], "models": [[id, name, categoryid, makeid]]}
  leads.json           {email: {"sr": [lead], "wc": [lead], "ti": [lead]}}, each lead an object
                        with the field names listed below
  seed.json            {email: [advert]}: optional first adverts, each an object of DSAdvert
                        columns with "images", a list of image files in the folder (the first is
                        the default)
  devices.json         registration keys by user, kept by the service
  adverts/EMAIL.s3db   each user's advert database, kept by the service, made at the first request

It speaks HTTPS only, with the key and certificate of the PEM file that --cert names.

Usage: python3 stubs/server.py --cert target/tls/localhost.pem [--port 443] [--data stubs/data]
"""
import argparse
import datetime
import json
import os
import sqlite3
import ssl
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# Field orders of ShowroomLeads.List, WildcardLeads.List and TradeInLeads.List; the second list
# of a kind is sent only for a lead that has its first field.
LEAD_FIELDS = {
    'sr': (['name', 'number', 'email', 'classification', 'url', 'time'], []),
    'wc': (['name', 'email', 'number', 'category', 'make', 'model', 'posted', 'year', 'region',
            'price_range', 'more_details', 'request_id'],
           ['trade_category', 'trade_make', 'trade_model', 'trade_year', 'trade_mileage',
            'financed', 'accidents', 'service_history', 'viewing']),
    'ti': (['name', 'email', 'number', 'trade_category', 'trade_make', 'trade_model', 'trade_year',
            'region', 'trade_mileage', 'financed', 'accidents', 'service_history', 'viewing',
            'request_id', 'posted'],
           ['category', 'make', 'model', 'year', 'region', 'price_range', 'more_details']),
}

ADVERT_COLUMNS = ['AdvertID', 'PortalID', 'CategoryID', 'MakeID', 'ModelID', 'ModelDetails',
                  'OnlineDescription', 'Year', 'Mileage', 'Price', 'PriceOption', 'IsActive',
                  'StockNumber', 'Version', 'ModifiedDate']

# The layout of the app's DatabaseController.CreateChangeDB, and the settings SettingsController reads.
ADVERT_SCHEMA = '''
CREATE TABLE dsadvert (AdvertID INTEGER PRIMARY KEY NOT NULL, PortalID INTEGER NOT NULL,
  CategoryID INTEGER NOT NULL, MakeID INTEGER NOT NULL, ModelID INTEGER NOT NULL,
  ModelDetails VARCHAR(50) NOT NULL, OnlineDescription VARCHAR(3000) NOT NULL,
  Year VARCHAR(4) NOT NULL, Mileage INTEGER NOT NULL, Price FLOAT NOT NULL,
  PriceOption INTEGER NOT NULL, IsActive BOOLEAN NOT NULL, StockNumber VARCHAR(50) NOT NULL,
  Version VARCHAR(18) NOT NULL, ModifiedDate DATETIME NOT NULL);
CREATE TABLE dsadvertimage (AdvertImageID INTEGER PRIMARY KEY NOT NULL, AdvertID INTEGER NOT NULL,
  MainImage BLOB NULL, ThumbnailImage BLOB NULL, Tag VARCHAR(50) NOT NULL, IsDefault BOOLEAN NOT NULL);
CREATE TABLE settings (settingid INTEGER PRIMARY KEY, key VARCHAR(50) NOT NULL,
  value VARCHAR(500) NOT NULL, portalid INTEGER NOT NULL);
'''

CLASSIFICATION_SCHEMA = '''
CREATE TABLE dscategory (categoryid INTEGER PRIMARY KEY, name VARCHAR(50), portalid INTEGER);
CREATE TABLE dsmake (makeid INTEGER PRIMARY KEY, name VARCHAR(50));
CREATE TABLE dscategorydsmake (categoryid INTEGER, makeid INTEGER);
CREATE TABLE dsmodel (modelid INTEGER PRIMARY KEY, name VARCHAR(50), categoryid INTEGER, makeid INTEGER);
'''

lock = threading.Lock()
data_dir = 'data'


def load(name, default):
    path = os.path.join(data_dir, name)
    if not os.path.exists(path):
        return default
    with open(path) as f:
        return json.load(f)


def save(name, value):
    with open(os.path.join(data_dir, name), 'w') as f:
        json.dump(value, f, indent=1)


def now():
    return datetime.datetime.now().isoformat(sep=' ')


def find_user(email):
    for user in load('users.json', []):
        if user['email'] == email:
            return user
    return None


def file_bytes(build):
    """Runs build on a new SQLite file and returns the file's bytes."""
    fd, path = tempfile.mkstemp(suffix='.s3db')
    os.close(fd)
    os.remove(path)
    try:
        db = sqlite3.connect(path)
        build(db)
        db.commit()
        db.close()
        with open(path, 'rb') as f:
            return f.read()
    finally:
        os.remove(path)


def build_classification(db):
    data = load('classification.json', {})
    db.executescript(CLASSIFICATION_SCHEMA)
    db.executemany('insert into dscategory values (?, ?, ?)', data.get('categories', []))
    db.executemany('insert into dsmake values (?, ?)', data.get('makes', []))
    db.executemany('insert into dscategorydsmake values (?, ?)', data.get('category_makes', []))
    db.executemany('insert into dsmodel values (?, ?, ?, ?)', data.get('models', []))


def format_leads(email, kind):
    fields, extra = LEAD_FIELDS[kind]
    records = []
    for lead in load('leads.json', {}).get(email, {}).get(kind, []):
        names = fields + (extra if extra and extra[0] in lead else [])
        records.append(','.join(str(lead.get(name, '')) for name in names))
    return '|'.join(records)


def advert_db_path(email):
    folder = os.path.join(data_dir, 'adverts')
    os.makedirs(folder, exist_ok=True)
    return os.path.join(folder, os.path.basename(email) + '.s3db')


def next_id(db, table, column):
    return db.execute('select coalesce(max(%s), 0) + 1 from %s' % (column, table)).fetchone()[0]


def open_advert_db(email):
    """The user's advert database, made with the user's seed adverts at the first request."""
    path = advert_db_path(email)
    exists = os.path.exists(path)
    db = sqlite3.connect(path)
    if not exists:
        db.executescript(ADVERT_SCHEMA)
        for advert in load('seed.json', {}).get(email, []):
            row = dict(PriceOption=0, StockNumber='', Version='', ModifiedDate=now(), IsActive=1)
            row.update(advert)
            db.execute('insert into dsadvert values (%s)' % ', '.join('?' * 15),
                       [row[c] for c in ADVERT_COLUMNS])
            for n, image in enumerate(advert.get('images', [])):
                with open(os.path.join(data_dir, image), 'rb') as f:
                    db.execute('insert into dsadvertimage values (?, ?, ?, null, ?, ?)',
                               (next_id(db, 'dsadvertimage', 'AdvertImageID'), row['AdvertID'],
                                f.read(), '', 1 if n == 0 else 0))
    return db


def advert_db_bytes(email, user):
    """The advert database with the user's settings: the limit and the adverts it leaves editable."""
    db = open_advert_db(email)
    limit = user['limit'] if user else -1
    editable = []
    if limit != -1:
        editable = [str(r[0]) for r in db.execute(
            'select AdvertID from dsadvert order by ModifiedDate desc limit ?', (limit,))]
    db.execute('delete from settings')
    db.executemany('insert into settings (key, value, portalid) values (?, ?, 0)',
                   [('Email', email), ('AdLimit', str(limit)), ('EditAdverts', ','.join(editable))])
    db.commit()
    db.close()
    with open(advert_db_path(email), 'rb') as f:
        return f.read()


def merge_changes(email, upload):
    """Merges the app's change database into the user's advert database."""
    fd, path = tempfile.mkstemp(suffix='.s3db')
    with os.fdopen(fd, 'wb') as f:
        f.write(upload)
    changes = sqlite3.connect(path)
    db = open_advert_db(email)
    try:
        deleted = set(r[0] for r in changes.execute('select AdvertID from DSDeletedAdverts'))
        for advert_id in deleted:
            db.execute('delete from dsadvertimage where AdvertID = ?', (advert_id,))
            db.execute('delete from dsadvert where AdvertID = ?', (advert_id,))
        for (image_id,) in changes.execute('select AdvertImageID from DSDeletedImages'):
            db.execute('delete from dsadvertimage where AdvertImageID = ?', (image_id,))

        # Ids of 0 or below were made on the device: they get new positive ids here.
        new_ids = {}
        for row in changes.execute('select * from DSAdvert'):
            row = list(row[:15])
            if row[0] in deleted:
                continue
            if row[0] <= 0:
                new_ids[row[0]] = row[0] = next_id(db, 'dsadvert', 'AdvertID')
            row[14] = now()
            db.execute('insert or replace into dsadvert values (%s)' % ', '.join('?' * 15), row)

        for image_id, advert_id, main, thumb, tag, is_default in changes.execute(
                'select AdvertImageID, AdvertID, MainImage, ThumbnailImage, Tag, IsDefault from DSAdvertImage'):
            if advert_id in deleted:
                continue
            advert_id = new_ids.get(advert_id, advert_id)
            if is_default:
                db.execute('update dsadvertimage set IsDefault = 0 where AdvertID = ?', (advert_id,))
            if main is None:
                # A row without bytes only makes that image its advert's default.
                db.execute('update dsadvertimage set IsDefault = 1 where AdvertImageID = ?', (image_id,))
                continue
            if image_id <= 0:
                image_id = next_id(db, 'dsadvertimage', 'AdvertImageID')
            db.execute('insert or replace into dsadvertimage values (?, ?, ?, ?, ?, ?)',
                       (image_id, advert_id, main, thumb, tag or '', 1 if is_default else 0))
        db.commit()
    finally:
        db.close()
        changes.close()
        os.remove(path)


def multipart_file(content_type, body, name):
    """The bytes of the file part called name in a multipart/form-data body."""
    boundary = content_type.split('boundary=', 1)[1].strip('"').encode()
    for part in body.split(b'--' + boundary):
        head, _, content = part.partition(b'\r\n\r\n')
        if b'name="%s"' % name.encode() in head:
            return content[:-2] if content.endswith(b'\r\n') else content
    return None


class Service(BaseHTTPRequestHandler):
    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        page = url.path.rsplit('/', 1)[-1].lower()
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        with lock:
            if page == 'login.aspx':
                user = find_user(self.headers.get('username', ''))
                ok = user is not None and user['password'] == self.headers.get('password', '')
                self.answer('true' if ok else 'Incorrect username/password')
            elif page == 'registerdevice.aspx':
                self.answer(self.register(query.get('user', ''), query.get('registrationKey', ''), True))
            elif page == 'deregisterdevice.aspx':
                self.answer(self.register(query.get('user', ''), query.get('registrationKey', ''), False))
            elif page == 'leads.aspx':
                self.answer(format_leads(query.get('u', ''), query.get('t', '')))
            elif page == 'database.aspx' and 'user' not in query:
                self.answer(file_bytes(build_classification))
            elif page == 'database.aspx' and self.command == 'POST':
                upload = multipart_file(self.headers.get('Content-Type', ''), body, 'AdvertDB')
                if upload is None:
                    self.answer('false', 400)
                else:
                    merge_changes(query['user'], upload)
                    self.answer('true')
            elif page == 'database.aspx':
                data = advert_db_bytes(query['user'], find_user(query['user']))
                self.answer(data, headers={'Content-Length2': str(len(data))})
            else:
                self.answer('Not found', 404)

    def register(self, user, key, add):
        devices = load('devices.json', {})
        keys = devices.setdefault(user, [])
        if add:
            if not key:
                return 'false'
            if key not in keys:
                keys.append(key)
            ok = True
        else:
            ok = key in keys
            if ok:
                keys.remove(key)
        save('devices.json', devices)
        return 'true' if ok else 'false'

    def answer(self, content, status=200, headers=None):
        if isinstance(content, str):
            content = content.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Length', str(len(content)))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(content)


def main():
    global data_dir
    parser = argparse.ArgumentParser(description='Stand-in for the dealer web service.')
    parser.add_argument('--port', type=int, default=443)
    parser.add_argument('--cert', required=True, help='PEM file holding the key and the certificate')
    parser.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data'))
    args = parser.parse_args()
    data_dir = args.data
    server = ThreadingHTTPServer(('', args.port), Service)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print('Dealer web service stand-in on port %d with data in %s' % (args.port, data_dir), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
