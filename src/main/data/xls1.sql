-- xls1.db: the constitution of a fictional republic (sample content).
-- Column order follows the readers: CSearchList reads "select * from clauses" by index.
CREATE TABLE others(item TEXT, content TEXT);
CREATE TABLE chapters(id INTEGER PRIMARY KEY, chapter TEXT);
CREATE TABLE articles(id INTEGER PRIMARY KEY, chapter INTEGER, title TEXT, amendment TEXT);
CREATE TABLE clauses(id INTEGER PRIMARY KEY, clause INTEGER, article INTEGER, content TEXT, amendment TEXT);
CREATE TABLE schedules(title TEXT, content TEXT);
CREATE TABLE glossary(term TEXT, explanation TEXT);
CREATE TABLE mynotes(id INTEGER PRIMARY KEY, title TEXT, date TEXT, content TEXT);

INSERT INTO others VALUES('Preamble', '<center><b>PREAMBLE</b></center><p>We, the people of the Republic of Arvenia, resolved to govern ourselves by law and by the consent of the governed, do hereby adopt and give to ourselves this Constitution.</p>');

INSERT INTO chapters VALUES(1, 'The Republic');
INSERT INTO chapters VALUES(2, 'Fundamental Rights');
INSERT INTO chapters VALUES(3, 'The Legislature');
INSERT INTO chapters VALUES(4, 'The Executive');

INSERT INTO articles VALUES(1, 1, 'Sovereignty of the people', NULL);
INSERT INTO articles VALUES(2, 1, 'Supremacy of this Constitution', NULL);
INSERT INTO articles VALUES(3, 1, 'National symbols', NULL);
INSERT INTO articles VALUES(4, 2, 'Protection of personal liberty', NULL);
INSERT INTO articles VALUES(5, 2, 'Freedom of expression', NULL);
INSERT INTO articles VALUES(6, 2, 'Equality before the law', NULL);
INSERT INTO articles VALUES(7, 3, 'Establishment of Parliament', NULL);
INSERT INTO articles VALUES(8, 3, 'Qualifications of members', NULL);
INSERT INTO articles VALUES(9, 3, 'Sessions of Parliament', 'As amended by the Constitution (Amendment) Act, 2009.');
INSERT INTO articles VALUES(10, 4, 'The President', NULL);
INSERT INTO articles VALUES(11, 4, 'Council of Ministers', NULL);

INSERT INTO clauses VALUES(1, 1, 1, 'The sovereignty of Arvenia resides in the people, in whose name all powers of government are exercised.', NULL);
INSERT INTO clauses VALUES(2, 1, 2, 'This Constitution is the supreme law of Arvenia; any other law found to be inconsistent with it is void to the extent of the inconsistency. Laws are made by Parliament as provided in <a href="javascript:ref(7,1)">article 7 (1)</a>.', NULL);
INSERT INTO clauses VALUES(3, 1, 3, 'The national flag, anthem and seal are those set out in an Act of Parliament.', NULL);
INSERT INTO clauses VALUES(4, 1, 4, 'Every person has the right to personal liberty.', NULL);
INSERT INTO clauses VALUES(5, 2, 4, 'A person who is arrested shall be told at once, in a language the person understands, the reasons for the arrest.', NULL);
INSERT INTO clauses VALUES(6, 3, 4, 'A person who is arrested shall be brought before a court within forty-eight hours.', NULL);
INSERT INTO clauses VALUES(7, 1, 5, 'Every person has the right to freedom of speech and expression, including freedom of the press.', NULL);
INSERT INTO clauses VALUES(8, 1, 6, 'All persons are equal before the law.', NULL);
INSERT INTO clauses VALUES(9, 1, 7, 'The legislative power of Arvenia is vested in Parliament.', NULL);
INSERT INTO clauses VALUES(10, 2, 7, 'Parliament consists of not fewer than one hundred elected members.', NULL);
INSERT INTO clauses VALUES(11, 3, 7, 'Parliament is presided over by the Speaker.', NULL);
INSERT INTO clauses VALUES(12, 1, 8, 'A person qualifies for election as a member of Parliament at the age of twenty-one, subject to the liberty guaranteed by <a href="javascript:ref(4,2)">article 4 (2)</a>.', NULL);
INSERT INTO clauses VALUES(13, 1, 9, 'Each session of Parliament is held at a place the Speaker appoints, and sittings are presided over as provided in <a href="javascript:ref(7,3)">article 7 (3)</a>.', NULL);
INSERT INTO clauses VALUES(14, 2, 9, 'A session of Parliament begins within three months after a general election.', 'Clause substituted by the Constitution (Amendment) Act, 2009.');
INSERT INTO clauses VALUES(15, 1, 10, 'There is a President of Arvenia, who is the Head of State.', NULL);
INSERT INTO clauses VALUES(16, 1, 11, 'There is a Council of Ministers which assists the President.', NULL);

INSERT INTO schedules VALUES('Oath of the President', '<b>OATH OF THE PRESIDENT</b><br/>I do solemnly swear that I will faithfully serve the Republic of Arvenia and uphold its Constitution.');
INSERT INTO schedules VALUES('Oath of a Member of Parliament', '<b>OATH OF A MEMBER</b><br/>I do solemnly swear that I will bear true faith to the Republic of Arvenia and faithfully discharge my duties in Parliament.');
INSERT INTO schedules VALUES('Speaker''s Oath', '<b>SPEAKER''S OATH</b><br/>I do solemnly swear that I will preside over Parliament without fear or favour.');

INSERT INTO glossary VALUES('Act of Parliament', 'A law passed by Parliament and assented to by the President.');
INSERT INTO glossary VALUES('Bill', 'A draft law laid before Parliament.');
INSERT INTO glossary VALUES('Quorum', 'The least number of members who must be present for Parliament to do business.');
INSERT INTO glossary VALUES('Sitting', 'A period during which Parliament meets without adjourning.');
INSERT INTO glossary VALUES('Speaker', 'The member who presides over Parliament.');

INSERT INTO mynotes VALUES(1, 'Liberty', '2024-03-01', 'Compare article 4 with the Speaker''s powers.');
INSERT INTO mynotes VALUES(2, 'Sessions', '2024-03-05', 'Article 9 was amended in 2009.');
