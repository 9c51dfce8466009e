-- main: texts of the main screen's pages and one stored message (sample content).
-- Overview's style() lightens the dark styling written here.
CREATE TABLE others(item TEXT, val TEXT);
CREATE TABLE messages(title text, msg text, dat text);

INSERT INTO others VALUES('par', 'Third Meeting of the Second Session of the Fifth Parliament');
INSERT INTO others VALUES('overview', '<div style="color:white;line-height:24px;background-color:black"><h3 style="color:yellow">Overview</h3>The Parliament of Arvenia is a single chamber of one hundred and twenty elected members.</div>');
INSERT INTO others VALUES('his', '<h3>History</h3>The first Parliament of Arvenia met in 1961 in the old court house of the capital.');
INSERT INTO others VALUES('func', '<h3>Functions of Parliament</h3>Parliament makes laws, approves the budget and holds the government to account.');
INSERT INTO others VALUES('duites', '<h3>Duties of an MP</h3>A member represents a constituency, debates bills and serves on committees.');
INSERT INTO others VALUES('service', '<h3>Parliamentary Service</h3>The Parliamentary Service supports the House with clerks, reporters and librarians.');
INSERT INTO others VALUES('contact', '<h3>Contact</h3>Office of the Clerk, Parliament House, 1 Assembly Road, Arvenia City.');

INSERT INTO messages VALUES('Sitting suspended', 'The House will resume on Tuesday at 10 a.m.', '2024-03-12');
