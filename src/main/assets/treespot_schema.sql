-- The local content database. Every table but planner is filled from the content server's dump
-- (api/<apiVersion>/database) on each update; planner holds the user's own rows and PlannerInterferer
-- carries it into each new database. Enum values (item and category types, multimedia types,
-- planner types) are stored by name; dates as "yyyy-MM-dd HH:mm"; translated texts per language.
CREATE TABLE item (
    id INTEGER PRIMARY KEY,
    type TEXT NOT NULL,
    category_id INTEGER,
    date_modify TEXT,
    weight INTEGER NOT NULL DEFAULT 0,
    recommended INTEGER NOT NULL DEFAULT 0,
    latitude REAL,
    longitude REAL,
    city TEXT,
    address TEXT,
    postal_code TEXT,
    phone TEXT,
    email TEXT,
    www TEXT,
    has_photo INTEGER NOT NULL DEFAULT 0,
    photo_id INTEGER,
    distance REAL,
    duration INTEGER,
    difficulty INTEGER
);
CREATE TABLE item_translation (
    item_id INTEGER NOT NULL,
    language TEXT NOT NULL,
    name TEXT,
    description TEXT,
    PRIMARY KEY (item_id, language)
);
CREATE TABLE item_category (item_id INTEGER NOT NULL, category_id INTEGER NOT NULL);
CREATE TABLE event (item_id INTEGER PRIMARY KEY, date_start TEXT, date_end TEXT);
CREATE TABLE category (
    id INTEGER PRIMARY KEY,
    parent_id INTEGER,
    sequence INTEGER NOT NULL DEFAULT 0,
    type TEXT NOT NULL,
    public_app INTEGER NOT NULL DEFAULT 1
);
CREATE TABLE category_translation (
    category_id INTEGER NOT NULL,
    language TEXT NOT NULL,
    name TEXT,
    PRIMARY KEY (category_id, language)
);
CREATE TABLE multimedia (
    id INTEGER PRIMARY KEY,
    item_id INTEGER NOT NULL,
    type TEXT NOT NULL,
    role TEXT NOT NULL DEFAULT 'NORMAL',
    author TEXT,
    ordinary INTEGER NOT NULL DEFAULT 0,
    data TEXT
);
CREATE TABLE multimedia_translation (
    multimedia_id INTEGER NOT NULL,
    language TEXT NOT NULL,
    title TEXT,
    PRIMARY KEY (multimedia_id, language)
);
CREATE TABLE route_segment (id INTEGER PRIMARY KEY, color INTEGER);
CREATE TABLE route_point (
    id INTEGER PRIMARY KEY,
    segment_id INTEGER NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL,
    elevation REAL NOT NULL DEFAULT 0,
    zoom INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE trip_segment (
    trip_id INTEGER NOT NULL,
    segment_id INTEGER NOT NULL,
    sequence INTEGER NOT NULL DEFAULT 0,
    reversed INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE trip_item (trip_id INTEGER NOT NULL, item_id INTEGER NOT NULL, sequence INTEGER NOT NULL DEFAULT 0);
CREATE TABLE enum_param_value (id INTEGER PRIMARY KEY, param_id INTEGER NOT NULL, value INTEGER);
CREATE TABLE enum_param_value_translation (
    value_id INTEGER NOT NULL,
    language TEXT NOT NULL,
    name TEXT,
    PRIMARY KEY (value_id, language)
);
CREATE TABLE item_param (item_id INTEGER NOT NULL, param_id INTEGER NOT NULL, value_id INTEGER NOT NULL);
CREATE TABLE segment_param (segment_id INTEGER NOT NULL, param_id INTEGER NOT NULL, value_id INTEGER NOT NULL);
CREATE TABLE planner (item_id INTEGER NOT NULL, planner_type TEXT NOT NULL, PRIMARY KEY (item_id, planner_type));
-- Mall: stores (level = floor, logo = file name on the server, thumb_id = photo id) in categories,
-- the stores' articles, and the wardrobe's collections and changing room items. Texts in one language.
CREATE TABLE store_category (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE store (
    id INTEGER PRIMARY KEY,
    category_id INTEGER,
    name TEXT,
    description TEXT,
    level INTEGER NOT NULL DEFAULT 0,
    has_promotions INTEGER NOT NULL DEFAULT 0,
    logo TEXT,
    thumb_id INTEGER NOT NULL DEFAULT 0,
    phone TEXT,
    www TEXT
);
CREATE TABLE article (
    id INTEGER PRIMARY KEY,
    store_id INTEGER,
    title TEXT,
    content TEXT,
    thumb_id INTEGER NOT NULL DEFAULT 0,
    photo_id INTEGER,
    date_add TEXT,
    date_publish TEXT,
    date_expire TEXT
);
CREATE TABLE collection (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE changing_room_item (
    id INTEGER PRIMARY KEY,
    name TEXT,
    photo_name TEXT,
    price REAL,
    store_id INTEGER,
    collection_id INTEGER
);
-- Repertoire: shows (films, performances) and their times at venues; a venue is an item (a cinema).
CREATE TABLE show (id INTEGER PRIMARY KEY, photo_id INTEGER);
CREATE TABLE show_translation (
    show_id INTEGER NOT NULL,
    language TEXT NOT NULL,
    title TEXT,
    description TEXT,
    PRIMARY KEY (show_id, language)
);
CREATE TABLE venue_show_time (
    id INTEGER PRIMARY KEY,
    show_id INTEGER NOT NULL,
    venue_id INTEGER NOT NULL,
    time TEXT NOT NULL
);
