-- 随包数据库 Youtx.db（TravelApplication 从 assets 复制，db/DB、db/DBCountry、util/Location 读取）
-- 生成：python3 src/main/assets-src/build_db.py

CREATE TABLE Location (
  LocationID INTEGER,
  LocationName VARCHAR(50),
  CategoryID INTEGER,
  Lat VARCHAR(20),
  Lng VARCHAR(20),
  ParentLocationID INTEGER,
  Path VARCHAR(100),
  UpdateTime VARCHAR(30)
);
-- CategoryID 3 = 城市，4 = 城市下的区域（ParentLocationID 指向城市）
INSERT INTO Location VALUES (1, '北京', 3, '39.904989', '116.405285', -1, '北京', '2024/01/01 08:00');
INSERT INTO Location VALUES (2, '上海', 3, '31.231706', '121.472644', -1, '上海', '2024/01/01 08:00');
INSERT INTO Location VALUES (3, '三亚', 3, '18.252847', '109.511909', -1, '海南-三亚', '2024/01/01 08:00');
INSERT INTO Location VALUES (4, '青岛', 3, '36.067082', '120.382639', -1, '山东-青岛', '2024/01/01 08:00');
INSERT INTO Location VALUES (11, '朝阳区', 4, '39.921489', '116.486409', 1, '北京-朝阳区', NULL);
INSERT INTO Location VALUES (12, '海淀区', 4, '39.956074', '116.310316', 1, '北京-海淀区', NULL);
INSERT INTO Location VALUES (13, '东城区', 4, '39.917544', '116.418757', 1, '北京-东城区', NULL);
INSERT INTO Location VALUES (21, '浦东新区', 4, '31.221517', '121.544379', 2, '上海-浦东新区', NULL);
INSERT INTO Location VALUES (22, '黄浦区', 4, '31.222771', '121.490317', 2, '上海-黄浦区', NULL);
INSERT INTO Location VALUES (31, '三亚湾', 4, '18.268180', '109.469190', 3, '海南-三亚-三亚湾', NULL);
INSERT INTO Location VALUES (32, '亚龙湾', 4, '18.232770', '109.638840', 3, '海南-三亚-亚龙湾', NULL);
INSERT INTO Location VALUES (41, '市南区', 4, '36.070892', '120.395966', 4, '山东-青岛-市南区', NULL);

CREATE TABLE YTXCountry (
  CountryID INTEGER,
  Name VARCHAR(30),
  MobileCode VARCHAR(30),
  CapitalLetter VARCHAR(2),
  RecNum INTEGER PRIMARY KEY
);
-- RecNum <= -4 是中国大陆；CapitalLetter 为 '#' 的一组排在最前（"常用"）
INSERT INTO YTXCountry VALUES (1, '中国', '86', '#', -4);
INSERT INTO YTXCountry VALUES (2, '中国香港', '852', '#', -3);
INSERT INTO YTXCountry VALUES (3, '中国澳门', '853', '#', -2);
INSERT INTO YTXCountry VALUES (4, '中国台湾', '886', '#', -1);
INSERT INTO YTXCountry VALUES (5, '澳大利亚', '61', 'A', 1);
INSERT INTO YTXCountry VALUES (6, '韩国', '82', 'H', 2);
INSERT INTO YTXCountry VALUES (7, '美国', '1', 'M', 3);
INSERT INTO YTXCountry VALUES (8, '日本', '81', 'R', 4);
INSERT INTO YTXCountry VALUES (9, '新加坡', '65', 'X', 5);
INSERT INTO YTXCountry VALUES (10, '英国', '44', 'Y', 6);

CREATE TABLE YTXNation (
  Name VARCHAR(30),
  FirstLetter VARCHAR(2),
  NationNumber INTEGER,
  NationalitiesID INTEGER
);
INSERT INTO YTXNation VALUES ('汉族', 'H', 1, 1);
INSERT INTO YTXNation VALUES ('蒙古族', 'M', 2, 2);
INSERT INTO YTXNation VALUES ('回族', 'H', 3, 3);
INSERT INTO YTXNation VALUES ('藏族', 'Z', 4, 4);
INSERT INTO YTXNation VALUES ('维吾尔族', 'W', 5, 5);
INSERT INTO YTXNation VALUES ('苗族', 'M', 6, 6);
INSERT INTO YTXNation VALUES ('满族', 'M', 7, 7);

PRAGMA user_version = 40;
