CREATE TABLE lang (id_lang INTEGER PRIMARY KEY, lang TEXT, is_ready INTEGER, page TEXT);
CREATE TABLE local (local TEXT PRIMARY KEY, language TEXT, is_ready INTEGER);
CREATE TABLE parameter (id INTEGER PRIMARY KEY, version REAL);
CREATE TABLE color (red INTEGER, green INTEGER, blue INTEGER, red_dark INTEGER, green_dark INTEGER, blue_dark INTEGER);
CREATE TABLE topic (id_topic INTEGER PRIMARY KEY, id_topic_parent INTEGER, need_pay INTEGER, topic_en TEXT, topic_ru TEXT);
CREATE TABLE topic_lang (id_topic INTEGER, id_lang INTEGER, topic_en TEXT, topic_ru TEXT);
CREATE TABLE example (id_topic INTEGER, id_lang INTEGER, example TEXT, url TEXT, img_url TEXT, img_title TEXT, start_url TEXT, result TEXT);
CREATE TABLE description (id_topic INTEGER, id_lang INTEGER, local TEXT, description TEXT);
INSERT INTO lang VALUES (9, 'Kotlin', 1, '');
INSERT INTO local VALUES ('en', 'English', 1);
INSERT INTO local VALUES ('ru', 'Русский', 1);
INSERT INTO parameter VALUES (1, 1);
INSERT INTO color VALUES (0, 0, 0, 220, 220, 220);
INSERT INTO topic VALUES (1, 0, 0, 'Basics', 'Основы');
INSERT INTO topic VALUES (11, 1, 0, 'Variables', 'Переменные');
INSERT INTO topic VALUES (12, 1, 1, 'Functions', 'Функции');
INSERT INTO topic VALUES (2, 0, 0, 'Collections', 'Коллекции');
INSERT INTO topic VALUES (21, 2, 0, 'Lists', 'Списки');
INSERT INTO topic VALUES (22, 2, 0, 'Maps', 'Словари');
INSERT INTO topic VALUES (3, 0, 0, 'Hello world', 'Привет, мир');
INSERT INTO topic_lang VALUES (3, 9, 'Hello, Kotlin', 'Привет, Kotlin');
INSERT INTO example VALUES (3, 9,
'<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">fun main() {</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">    println("Hello, Kotlin!")</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">}</p>',
NULL, NULL, NULL, NULL,
'<p style="margin: 0;">Hello, Kotlin!</p>');
INSERT INTO example VALUES (11, 9,
'<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">val name = "Kotlin"</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">var count = 1</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">count += 1</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">println("$name $count")</p>',
NULL, NULL, NULL, NULL,
'<p style="margin: 0;">Kotlin 2</p>');
INSERT INTO example VALUES (12, 9,
'<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">fun square(x: Int): Int = x * x</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">println(square(4))</p>',
NULL, NULL, NULL, NULL,
'<p style="margin: 0;">16</p>');
INSERT INTO example VALUES (21, 9,
'<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">val numbers: List&lt;Int&gt; = listOf(1, 2, 3)</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">println(numbers.map { it * 2 })</p>',
NULL, 'http://localhost:8765/sample.png', 'Placeholder picture of a list', 'https://play.kotlinlang.org/',
'<p style="margin: 0;">[2, 4, 6]</p>');
INSERT INTO example VALUES (22, 9,
'<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">val ages = mapOf("Ann" to 30, "Bob" to 25)</p>
<p style="margin: 0;font-family: #fontName;font-size: #fontSizept">for ((name, age) in ages) println("$name -&gt; $age")</p>',
'https://discuss.kotlinlang.org/', NULL, NULL, NULL, NULL);
INSERT INTO description VALUES (1, 9, 'en', 'The basic building blocks of a Kotlin program: values, variables and functions.');
INSERT INTO description VALUES (11, 9, 'en', 'Use <b>val</b> for a read-only value and <b>var</b> for a variable that can be reassigned.');
INSERT INTO description VALUES (11, 9, 'ru', 'Используйте <b>val</b> для значения только для чтения и <b>var</b> для переменной, которую можно изменить.');
INSERT INTO description VALUES (21, 9, 'en', 'A list is an ordered collection. listOf creates a read-only list.');
INSERT INTO description VALUES (22, 9, 'en', 'A map holds key-value pairs. mapOf creates a read-only map from pairs made with to.');
