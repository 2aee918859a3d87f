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
