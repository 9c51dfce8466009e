-- AV/pub: agenda entries; each file lies beside this database under AV/.
CREATE TABLE agenda(id INTEGER PRIMARY KEY, file TEXT);
INSERT INTO agenda VALUES(1, 'agenda1.html');
INSERT INTO agenda VALUES(2, 'orderpaper1.pdf');
