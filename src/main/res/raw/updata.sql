CREATE TABLE IF NOT EXISTS ZEMember (
  UserName   TEXT NOT NULL PRIMARY KEY,
  Password   TEXT,
  RealName   TEXT,
  Email      TEXT,
  ExamType   TEXT,
  AddUser    TEXT,
  AddTime    TEXT,
  ModifyTime TEXT
);
CREATE TABLE IF NOT EXISTS ZEAnswer (
  ID          TEXT PRIMARY KEY,
  UserName    TEXT,
  PaperID     TEXT,
  Prop1       TEXT,
  Prop2       TEXT,
  Status      TEXT,
  Mark        TEXT,
  BeginTime   TEXT,
  EndTime     TEXT,
  SuspendTime TEXT,
  AddUser     TEXT,
  AddTime     TEXT
);
CREATE TABLE IF NOT EXISTS ZEAnswerDetail (
  ID         TEXT PRIMARY KEY,
  AnswerID   TEXT,
  UserName   TEXT,
  PaperID    TEXT,
  QuestionID TEXT,
  Prop1      TEXT,
  Prop2      TEXT,
  Prop6      TEXT,
  Level      TEXT,
  Type       TEXT,
  Answer     TEXT,
  GuessFlag  TEXT,
  AddUser    TEXT,
  AddTime    TEXT
);
CREATE TABLE IF NOT EXISTS ZEQuestion (
  ID        TEXT PRIMARY KEY,
  Prop6     TEXT,
  UseLevel  TEXT,
  UseType   TEXT,
  GroupFlag TEXT,
  Answer    TEXT
);
CREATE TABLE IF NOT EXISTS ZEPaper (
  ID   TEXT PRIMARY KEY,
  Time TEXT
);
CREATE TABLE IF NOT EXISTS ZEPaperQuestionRela (
  PaperID    TEXT,
  QuestionID TEXT,
  OrderFlag  INTEGER
);
CREATE TABLE IF NOT EXISTS ZEOrder (
  UserName    TEXT,
  ProductID   TEXT,
  ProductType TEXT,
  Prop1       TEXT
);
CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT);
INSERT INTO android_metadata SELECT 'zh_CN' WHERE NOT EXISTS (SELECT 1 FROM android_metadata);
PRAGMA user_version = 2
