-- The local database "dealslocator", copied from the assets by DatabaseHelper on first use.
-- The build makes the asset from this script with sqlite3.
PRAGMA user_version = 4;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE category (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    parent_id INTEGER NOT NULL DEFAULT 0
);
INSERT INTO category (id, name, parent_id) VALUES
    (1, 'Food', 0), (2, 'Beverages', 0), (3, 'Shopping', 0), (4, 'Health', 0),
    (5, 'Education', 0), (6, 'Sports', 0), (7, 'Bars', 0), (8, 'Fashion', 0),
    (101, 'Restaurants', 1), (102, 'Bakeries', 1), (103, 'Others', 1),
    (201, 'Coffee', 2), (202, 'Juices', 2), (203, 'Others', 2),
    (301, 'Electronics', 3), (302, 'Groceries', 3), (303, 'Others', 3),
    (401, 'Pharmacies', 4), (402, 'Spas', 4), (403, 'Others', 4),
    (501, 'Courses', 5), (502, 'Books', 5), (503, 'Others', 5),
    (601, 'Gyms', 6), (602, 'Equipment', 6), (603, 'Others', 6),
    (701, 'Pubs', 7), (702, 'Lounges', 7), (703, 'Others', 7),
    (801, 'Clothing', 8), (802, 'Footwear', 8), (803, 'Others', 8);

-- Merchants the user follows (SubscribedMerchantsLocalDAOImpl); is_synced 0 until the server has
-- the change (SubscribeMerchantService).
CREATE TABLE subscribed_merchant (
    email TEXT NOT NULL,
    org_code TEXT NOT NULL,
    org_id INTEGER NOT NULL DEFAULT 0,
    org_name TEXT NOT NULL DEFAULT '',
    logo TEXT NOT NULL DEFAULT '',
    status INTEGER NOT NULL DEFAULT 1,
    is_synced INTEGER NOT NULL DEFAULT 0,
    creation_date TEXT,
    PRIMARY KEY (email, org_code)
);

-- Promos received by push (PromoDAO), with their images and store locations.
CREATE TABLE promo (
    promo_id INTEGER PRIMARY KEY,
    cat_id INTEGER, category TEXT, sub_cat_id INTEGER, sub_category TEXT,
    start_date TEXT, end_date TEXT, description TEXT,
    org_id INTEGER, organisation TEXT, logo TEXT, org_code TEXT,
    merchant_id INTEGER, merchant_fname TEXT, merchant_lname TEXT,
    subscription_id INTEGER, subscription_validity TEXT,
    is_new INTEGER NOT NULL DEFAULT 1, creation_date TEXT,
    likes INTEGER NOT NULL DEFAULT 0, dislikes INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE promo_image (
    promo_id INTEGER NOT NULL, position INTEGER NOT NULL, url TEXT NOT NULL
);
CREATE TABLE promo_location (
    promo_id INTEGER NOT NULL, location_id INTEGER, latitude TEXT, longitude TEXT,
    locality TEXT, store_name TEXT, store_address TEXT,
    contact_number1 TEXT, contact_number2 TEXT
);
