-- standing.db: standing orders of a fictional parliament (sample content).
-- StandingOrders refuses fewer than 15 parts or 100 orders: 16 parts of 7 orders each.
CREATE TABLE parts(id INTEGER PRIMARY KEY, title TEXT, description TEXT);
CREATE TABLE orders(id INTEGER PRIMARY KEY, part INTEGER, title TEXT, content TEXT);

INSERT INTO parts(id, title) VALUES(1, 'Preliminary'), (2, 'Sittings of Parliament'), (3, 'The Speaker'),
    (4, 'Order of Business'), (5, 'Questions'), (6, 'Motions'), (7, 'Rules of Debate'), (8, 'Divisions'),
    (9, 'Bills'), (10, 'Financial Procedure'), (11, 'Committees'), (12, 'Petitions'), (13, 'Papers'),
    (14, 'Order in the House'), (15, 'Strangers'), (16, 'Miscellaneous');
UPDATE parts SET description = 'Orders ' || ((id - 1) * 7 + 1) || ' to ' || (id * 7) || ': ' || lower(title) || '.';

WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 112)
INSERT INTO orders SELECT i, (i - 1) / 7 + 1, (SELECT title FROM parts WHERE id = (i - 1) / 7 + 1) || ', rule ' || ((i - 1) % 7 + 1),
    '<p>(1) This order applies to the business of Parliament under this part.</p><p>(2) The Speaker decides any question on its application.</p>' FROM n;

INSERT OR REPLACE INTO orders VALUES(1, 1, 'Interpretation', '<p>In these Orders, "House" means Parliament and "member" means a member of Parliament elected under <a href="javascript:SO.showRef(7,2)">article 7 (2)</a> of the Constitution.</p>');
INSERT OR REPLACE INTO orders VALUES(8, 2, 'Quorum', '<p>(1) The quorum of the House is one third of all the members.</p><p>(2) If a quorum is not present, the Speaker acts under <a href="javascript:SO.showPopup(9)">Order 9</a>.</p>');
INSERT OR REPLACE INTO orders VALUES(9, 2, 'Adjournment for want of quorum', '<p>The Speaker, after ringing the bell for ten minutes, adjourns the House if a quorum is still not present (cf. Order 8).</p>');
INSERT OR REPLACE INTO orders VALUES(10, 2, 'Sessions', '<p>The House meets in the sessions fixed by <a href="javascript:SO.showRef(9,2)">article 9 (2)</a> of the Constitution.</p>');
INSERT OR REPLACE INTO orders VALUES(15, 3, 'Election of the Speaker', '<p>The Speaker is elected at the first sitting of a new Parliament, before any other business. The Speaker presides as provided in <a href="javascript:SO.showRef(7,3)">article 7 (3)</a>; in the Speaker''s absence see <a href="javascript:SO.showPopup(16)">Order 16</a>.</p>');
INSERT OR REPLACE INTO orders VALUES(16, 3, 'Deputy Speaker', '<p>The Deputy Speaker presides whenever the Speaker is absent.</p>');
INSERT OR REPLACE INTO orders VALUES(29, 5, 'Notice of questions', '<p>A question is given in writing to the Clerk at least seven days before it is to be answered.</p>');
