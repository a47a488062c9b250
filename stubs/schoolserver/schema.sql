-- Stand-in for the school's PHP server (a replacement written for running and testing the app here):
-- the tables and columns that the app's SQL and the stand-in's pages use. H2 in MySQL mode, lower-case
-- names, case-insensitive text (as MySQL's usual collation). Text the app reads back is NOT NULL DEFAULT ''
-- so that it never comes back as null.

create table class (id int auto_increment primary key, class_name varchar(50) not null);

-- The account master: students (account_type_id 1), fee heads (2, fee_type_id 1 monthly / 2 yearly)
-- and other accounts such as cash (3).
create table adm (
  id int auto_increment primary key,
  first_name varchar(100) not null default '', middle_name varchar(100) not null default '',
  last_name varchar(100) not null default '', alias_name varchar(20) not null default '',
  account_type_id int not null default 1, fee_type_id int,
  gender varchar(10) not null default '', dob_bs varchar(10) not null default '',
  dob_ad varchar(10) not null default '', phone_no varchar(20) not null default '',
  email varchar(100) not null default '', f_name varchar(100) not null default '',
  m_name varchar(100) not null default '', g_name varchar(100) not null default '',
  address_permanent varchar(200) not null default '',
  student_status_id int not null default 1, student_category_id int not null default 1,
  status int not null default 1);

-- A student's year: class, section, roll; isjoinac 1 = billed jointly with the joinac rows.
create table student_acad (
  id int auto_increment primary key, adm_id int not null, acad_year int not null, class_id int not null,
  section varchar(10) not null default '', roll_no int, isjoinac int not null default 0);
create table joinac (id int auto_increment primary key, accountno int not null, adm_id int not null, acad_year int not null);

create table fee_type (id int primary key, fee_type varchar(30) not null);
create table fee_rate (id int auto_increment primary key, acad_year int not null, class_id int not null, fee_id int not null, rate decimal(12,2) not null);
create table mahina (id int primary key, mahina varchar(20) not null);

-- Bills: bill_type_id 1 claim bill, 2 receipt. month_id = the bill's month (one mahina id);
-- billing_month = the mahina ids a claim bill covers, comma separated ('2,3,4'); a receipt's
-- reference_no = the claim bill it pays, and its amount = the sum received.
create table bill (
  id int auto_increment primary key, acad_year int, bill_type_id int not null, bill_no int,
  bill_date_bs varchar(20) not null default '', bill_date_ad timestamp, adm_id int not null, class_id int,
  month_id varchar(50) not null default '', billing_month varchar(100) not null default '',
  reference_no int, amount decimal(12,2) not null default 0, amount_in_word varchar(300) not null default '',
  status int not null default 1);
-- A bill's rows. Claim bill: one credit row a fee head (amount, discount, credit = amount - discount,
-- month_id = the months it charges). Receipt: the student credited, the cash account debited.
create table bill_detail (
  id int auto_increment primary key, bill_id int not null, acad_year int, month_id varchar(50) not null default '',
  class_id int, adm_id int, ac_no int, ac_desc varchar(200) not null default '',
  alias_name varchar(20) not null default '', debit decimal(12,2) not null default 0,
  credit decimal(12,2) not null default 0, amount decimal(12,2) not null default 0,
  discount decimal(12,2) not null default 0, narration varchar(300) not null default '',
  bill_date_bs varchar(20) not null default '', bill_date_ad timestamp, status int not null default 1);

create table app_setting (id int auto_increment primary key, setting_name varchar(50) not null, value_txt varchar(100) not null default '');

create table exam (id int primary key, exam_name varchar(50) not null);
create table subject (id int primary key, subject_name varchar(50) not null);
create table marks (id int auto_increment primary key, acad_year int not null, class_id int not null, adm_id int not null, exam_id int not null, subject_id int not null, marks int);

create table designation (id int auto_increment primary key, designation varchar(50) not null);
create table staff (
  id int auto_increment primary key, staff_name varchar(100) not null, address varchar(200) not null default '',
  mobile_no varchar(20) not null default '', email varchar(100) not null default '', designation_id int,
  status int not null default 1, image_path varchar(200) not null default '');

create table notice_to (id int auto_increment primary key, notice_to varchar(50) not null);
-- The app writes acad_year and notice_no as quoted text and status as true/false (stored 1/0);
-- notice_to holds a notice_to id.
create table notice (
  id int auto_increment primary key, acad_year varchar(10) not null default '', notice_no varchar(10) not null default '',
  notice_to int, subject varchar(200) not null default '', description varchar(2000) not null default '',
  notice_date_bs varchar(20) not null default '', status tinyint not null default 1,
  image_path varchar(200) not null default '');
