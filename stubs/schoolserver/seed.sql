-- Seed of the stand-in for the school's PHP server (a replacement written for running and testing the
-- app here). Facts that tests can lean on:
--   academic year 2081; classes 1 One, 2 Two, 3 Three; months 1 Baisakh .. 12 Chaitra.
--   students (account_type_id 1, 2081): 1 Ram Bahadur Sharma (One, A, roll 1), 2 Sita Kumari Thapa
--     (One, A, roll 2), 3 Hari Prasad Koirala (Two, A, roll 1; joint account with 4), 4 Gita Rai (Two, B, roll 2).
--   fee heads: 5 Tuition Fee (alias TF, monthly, fee_type_id 1), 6 Admission Fee (AF, yearly, fee_type_id 2);
--     2081 rates for One/Two/Three: Tuition 1000/1200/1500, Admission 5000/5500/6000.
--   cash account: 7 Cash (alias CASH), named by app_setting 'Cash Account'.
--   Ram's bills: 1 claim no 1, 2081/01/15 (Baisakh): Tuition 1000 + Admission 5000 = 6000;
--                2 receipt no 1, 2081/01/20, for bill 1: 4000;
--                3 claim no 2, 2081/04/01 (AD 2024-07-16), Jestha, Ashadh, Shrawan (month_id 4):
--                  Tuition 3000, discount 300, credit 2700;
--                4 receipt no 2, 2081/04/05, for bill 3: 1000.
--   So Ram's last claim bill is id 3, no 2: total 3000.00, discount 300.00, paidAmt 1000.00, old dues
--   2000.00 (6000 - 4000); net payable 4700, balance 3700. His unbilled months: 5 Bhadra .. 12 Chaitra.
--   Next claim bill no in 2081: 3; next receipt no: 3. Sita, Hari and Gita have no bills.
--   marks: Ram, 2081, class One, 4 subjects x 5 exams (English 70 72 75 78 80).
--   designations 1 Principal, 2 Teacher, 3 Accountant; staff 1 Krishna Adhikari (Principal, active),
--     2 Maya Gurung (Teacher, active), 3 Bikash Shrestha (Accountant, passive: status 0).
--   notice targets 1 All, 2 Students, 3 Staff; notices 1 'School Reopens' (to All, active),
--     2 'First Term Exam' (to Students, passive).

insert into class (id, class_name) values (1, 'One'), (2, 'Two'), (3, 'Three');

insert into adm (id, first_name, middle_name, last_name, alias_name, account_type_id, fee_type_id, gender, dob_bs,
                 phone_no, email, f_name, m_name, address_permanent) values
  (1, 'Ram', 'Bahadur', 'Sharma', 'STD1', 1, null, 'Male', '2070/05/12', '9841111111', 'ram@example.com', 'Hari Sharma', 'Gita Sharma', 'Kathmandu'),
  (2, 'Sita', 'Kumari', 'Thapa', 'STD2', 1, null, 'Female', '2070/08/03', '9841222222', 'sita@example.com', 'Shyam Thapa', 'Laxmi Thapa', 'Lalitpur'),
  (3, 'Hari', 'Prasad', 'Koirala', 'STD3', 1, null, 'Male', '2069/02/20', '9841333333', 'hari@example.com', 'Mohan Koirala', 'Sarita Koirala', 'Bhaktapur'),
  (4, 'Gita', '', 'Rai', 'STD4', 1, null, 'Female', '2069/11/01', '9841444444', 'gita@example.com', 'Dil Rai', 'Kamala Rai', 'Dharan'),
  (5, 'Tuition Fee', '', '', 'TF', 2, 1, '', '', '', '', '', '', ''),
  (6, 'Admission Fee', '', '', 'AF', 2, 2, '', '', '', '', '', '', ''),
  (7, 'Cash', '', '', 'CASH', 3, null, '', '', '', '', '', '', '');

insert into student_acad (adm_id, acad_year, class_id, section, roll_no, isjoinac) values
  (1, 2081, 1, 'A', 1, 0), (2, 2081, 1, 'A', 2, 0), (3, 2081, 2, 'A', 1, 1), (4, 2081, 2, 'B', 2, 0);
insert into joinac (accountno, adm_id, acad_year) values (3, 4, 2081);

insert into fee_type (id, fee_type) values (1, 'Monthly'), (2, 'Yearly');
insert into fee_rate (acad_year, class_id, fee_id, rate) values
  (2081, 1, 5, 1000), (2081, 2, 5, 1200), (2081, 3, 5, 1500),
  (2081, 1, 6, 5000), (2081, 2, 6, 5500), (2081, 3, 6, 6000);

insert into mahina (id, mahina) values (1, 'Baisakh'), (2, 'Jestha'), (3, 'Ashadh'), (4, 'Shrawan'), (5, 'Bhadra'),
  (6, 'Ashwin'), (7, 'Kartik'), (8, 'Mangsir'), (9, 'Poush'), (10, 'Magh'), (11, 'Falgun'), (12, 'Chaitra');

insert into bill (id, acad_year, bill_type_id, bill_no, bill_date_bs, bill_date_ad, adm_id, class_id, month_id, billing_month, reference_no, amount, amount_in_word) values
  (1, 2081, 1, 1, '2081/01/15', '2024-04-27 10:00:00', 1, 1, '1', '1', null, 0, ''),
  (2, 2081, 2, 1, '2081/01/20', '2024-05-02 11:00:00', 1, 1, '1', '', 1, 4000, 'Four Thousand '),
  (3, 2081, 1, 2, '2081/04/01', '2024-07-16 10:00:00', 1, 1, '4', '2,3,4', null, 0, ''),
  (4, 2081, 2, 2, '2081/04/05', '2024-07-20 11:00:00', 1, 1, '4', '', 3, 1000, 'One Thousand ');

insert into bill_detail (bill_id, acad_year, month_id, class_id, adm_id, ac_no, ac_desc, alias_name, debit, credit, amount, discount, narration, bill_date_bs, bill_date_ad) values
  (1, 2081, '1', 1, 1, 5, 'Tuition Fee', 'TF', 0, 1000, 1000, 0, 'Tuition Fee for Baisakh', '2081/01/15', '2024-04-27 10:00:00'),
  (1, 2081, '', 1, 1, 6, 'Admission Fee', 'AF', 0, 5000, 5000, 0, 'Admission Fee', '2081/01/15', '2024-04-27 10:00:00'),
  (2, 2081, '1', 1, 1, 1, 'Ram Bahadur Sharma', 'STD1', 0, 4000, 4000, 0, 'Cash Received on 2081/01/20.', '2081/01/20', '2024-05-02 11:00:00'),
  (2, 2081, '1', 1, 1, 7, 'Cash', 'CASH', 4000, 0, 0, 0, 'Cash Received from Ram Bahadur Sharma on 2081/01/20.', '2081/01/20', '2024-05-02 11:00:00'),
  (3, 2081, '2,3,4', 1, 1, 5, 'Tuition Fee', 'TF', 0, 2700, 3000, 300, 'Tuition Fee for Jestha, Ashadh, Shrawan', '2081/04/01', '2024-07-16 10:00:00'),
  (4, 2081, '4', 1, 1, 1, 'Ram Bahadur Sharma', 'STD1', 0, 1000, 1000, 0, 'Cash Received on 2081/04/05.', '2081/04/05', '2024-07-20 11:00:00'),
  (4, 2081, '4', 1, 1, 7, 'Cash', 'CASH', 1000, 0, 0, 0, 'Cash Received from Ram Bahadur Sharma on 2081/04/05.', '2081/04/05', '2024-07-20 11:00:00');

insert into app_setting (setting_name, value_txt) values
  ('Cash Account', 'CASH'), ('receipt_print_side', 'double'), ('print_logo', '1'), ('receipt_copy_vertically', '1');

insert into exam (id, exam_name) values (1, 'First Term'), (2, 'Second Term'), (3, 'Third Term'), (4, 'Fourth Term'), (5, 'Annual Exam');
insert into subject (id, subject_name) values (1, 'English'), (2, 'Nepali'), (3, 'Mathematics'), (4, 'Science');
insert into marks (acad_year, class_id, adm_id, exam_id, subject_id, marks) values
  (2081, 1, 1, 1, 1, 70), (2081, 1, 1, 2, 1, 72), (2081, 1, 1, 3, 1, 75), (2081, 1, 1, 4, 1, 78), (2081, 1, 1, 5, 1, 80),
  (2081, 1, 1, 1, 2, 65), (2081, 1, 1, 2, 2, 68), (2081, 1, 1, 3, 2, 70), (2081, 1, 1, 4, 2, 72), (2081, 1, 1, 5, 2, 75),
  (2081, 1, 1, 1, 3, 80), (2081, 1, 1, 2, 3, 82), (2081, 1, 1, 3, 3, 85), (2081, 1, 1, 4, 3, 88), (2081, 1, 1, 5, 3, 90),
  (2081, 1, 1, 1, 4, 60), (2081, 1, 1, 2, 4, 64), (2081, 1, 1, 3, 4, 68), (2081, 1, 1, 4, 4, 70), (2081, 1, 1, 5, 4, 74);

insert into designation (id, designation) values (1, 'Principal'), (2, 'Teacher'), (3, 'Accountant');
insert into staff (id, staff_name, address, mobile_no, email, designation_id, status) values
  (1, 'Krishna Adhikari', 'Lalitpur', '9851000001', 'krishna@example.com', 1, 1),
  (2, 'Maya Gurung', 'Kathmandu', '9851000002', 'maya@example.com', 2, 1),
  (3, 'Bikash Shrestha', 'Bhaktapur', '9851000003', 'bikash@example.com', 3, 0);

insert into notice_to (id, notice_to) values (1, 'All'), (2, 'Students'), (3, 'Staff');
insert into notice (id, acad_year, notice_no, notice_to, subject, description, notice_date_bs, status) values
  (1, '2081', '1', 1, 'School Reopens', 'School reopens on Baisakh 15 after the new year holidays.', '2081/01/10', 1),
  (2, '2081', '2', 2, 'First Term Exam', 'First term examinations start on Shrawan 20.', '2081/04/05', 0);
