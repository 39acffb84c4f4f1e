INSERT INTO topic VALUES (4, 0, 0, 'Classes', 'Классы');
INSERT INTO example VALUES (4, 9,
'<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">class Point(val x: Int, val y: Int)</p>',
NULL, NULL, NULL, NULL, NULL);
