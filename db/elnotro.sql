-- ELNOTRO database: the tables, columns and views that the five programs' SQL names,
-- in their plainest working form. Load into an empty database:
--   mariadb -h127.0.0.1 -uroot elnotro < db/elnotro.sql

CREATE TABLE empresas (
  cod INT PRIMARY KEY,
  nit INT,
  nombre VARCHAR(200)
);

CREATE VIEW vempresas AS SELECT cod, nit, nombre FROM empresas;

CREATE TABLE mae_terceros (
  ter_nit VARCHAR(20) PRIMARY KEY,
  ter_nombre VARCHAR(200),
  ter_email VARCHAR(200)
);

CREATE VIEW vterceros AS SELECT ter_nit AS TER_NIT, ter_nombre AS TER_NOMBRE, ter_email AS TER_EMAIL FROM mae_terceros;

CREATE TABLE mae_terceros_suc (
  ter_nit VARCHAR(20),
  tsuc_cod INT,
  tsuc_email VARCHAR(200),
  tsuc_siif VARCHAR(50),
  tsuc_odc VARCHAR(50),
  PRIMARY KEY (ter_nit, tsuc_cod)
);

CREATE TABLE mae_comprobantes (
  empresa INT,
  com_cod VARCHAR(10),
  com_nom VARCHAR(100),
  com_fac_pref VARCHAR(10),
  com_fac INT,
  com_fac_tiponot CHAR(1),
  PRIMARY KEY (empresa, com_cod)
);

-- One document-header table per year, movinv_cab_<year>; one year here.
CREATE TABLE movinv_cab_2024 (
  cab_id INT PRIMARY KEY,
  empresa INT,
  cab_tip VARCHAR(10),
  cab_num INT,
  cab_fec DATE,
  cab_nit VARCHAR(20),
  cab_nit_suc INT
);

CREATE TABLE fe_config (
  empresa INT PRIMARY KEY,
  fe_cert_ruta VARCHAR(255),
  fe_cert_pwdpub VARCHAR(100),
  fe_sw_amb INT,
  fe_sw_amb_nom INT,
  fe_sw_id VARCHAR(100),
  fe_sw_url VARCHAR(255),
  fe_sw_setpru VARCHAR(100),
  fe_sw_setpru_nom VARCHAR(100),
  fe_mail_host VARCHAR(100),
  fe_mail_port VARCHAR(10),
  fe_mail_user VARCHAR(100),
  fe_mail_pwd VARCHAR(100),
  fe_mail_cop VARCHAR(200),
  fe_mail_pru VARCHAR(200),
  fe_mail_body TEXT
);

CREATE TABLE movinv_cab_fe (
  id INT AUTO_INCREMENT PRIMARY KEY,
  cab_ano INT,
  cab_id INT,
  fe_cufe VARCHAR(200),
  fe_xml LONGTEXT,
  fe_xml_nom VARCHAR(200),
  fe_xml_firmado LONGTEXT,
  fe_firma_ok INT DEFAULT 0,
  fe_zip_file LONGBLOB,
  fe_qr_txt TEXT,
  img_nom VARCHAR(200),
  img_img LONGBLOB,
  fe_qr_ok INT DEFAULT 0,
  pdf_nom VARCHAR(200),
  pdf_pdf LONGBLOB,
  fe_pdf_ok INT DEFAULT 0,
  fe_mail_ok INT DEFAULT 0,
  fe_dian_ok INT DEFAULT 0,
  fe_dian_ok_consulta INT DEFAULT 0,
  fe_dian_resp_envio LONGTEXT,
  fe_dian_resp_consulta LONGTEXT,
  fe_app_response LONGTEXT,
  fe_contenedor LONGTEXT,
  fe_contenedor_ok INT DEFAULT 0
);

CREATE TABLE movinv_cab_fe_at (
  id INT,
  fe_xml_firmado LONGTEXT,
  fe_app_response LONGTEXT,
  fe_contenedor LONGTEXT
);

CREATE TABLE movinv_cab_fe_prv (
  id INT AUTO_INCREMENT PRIMARY KEY,
  empresa INT,
  cab_ano INT,
  fep_cufe VARCHAR(200),
  fep_pdf_pdf LONGBLOB,
  fep_xml_nom VARCHAR(200),
  fep_xml LONGTEXT,
  fep_030_xml LONGTEXT,
  fep_031_xml LONGTEXT,
  fep_032_xml LONGTEXT,
  fep_033_xml LONGTEXT,
  fep_034_xml LONGTEXT,
  fep_usr VARCHAR(100),
  fep_030_res LONGTEXT,
  fep_031_res LONGTEXT,
  fep_032_res LONGTEXT,
  fep_033_res LONGTEXT,
  fep_034_res LONGTEXT
);

CREATE TABLE tmp_control_feprov (
  tmp_id INT AUTO_INCREMENT PRIMARY KEY,
  tmp_pid INT,
  tmp_pmensaje TEXT
);

CREATE TABLE tmp_fe_log (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_fe INT,
  tarea TEXT
);

CREATE TABLE tmp_exportapdf (
  id INT,
  nit_user INT
);

CREATE TABLE eds_config (
  empresa INT PRIMARY KEY,
  client_Id VARCHAR(200),
  client_secret VARCHAR(200),
  branch_id VARCHAR(50)
);

CREATE TABLE eds_consultas (
  id INT AUTO_INCREMENT PRIMARY KEY,
  eds_fecini VARCHAR(20),
  eds_fecfin VARCHAR(20),
  eds_consulta LONGTEXT
);

-- Update-server connection, each value AES_ENCRYPT output.
CREATE TABLE infolic (
  act_host VARBINARY(256),
  act_port VARBINARY(256),
  act_db VARBINARY(256),
  act_usr VARBINARY(256),
  act_pwd VARBINARY(256),
  act_ftp_host VARBINARY(256),
  act_ftp_port VARBINARY(256),
  act_ftp_usr VARBINARY(256),
  act_ftp_pwd VARBINARY(256)
);

CREATE TABLE mae_ver (
  id INT AUTO_INCREMENT PRIMARY KEY,
  elnotro_version VARCHAR(20),
  elnotro_release VARCHAR(20),
  sp VARCHAR(20),
  db VARCHAR(20),
  comenta TEXT,
  paq_install INT
);
