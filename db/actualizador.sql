-- The update server's database: the patches and packages that g21Actualiza applies and fetches.
--   mariadb -h127.0.0.1 -uroot actualizador < db/actualizador.sql
CREATE TABLE parches (
  id INT PRIMARY KEY,
  version VARCHAR(20),
  `release` VARCHAR(20),
  sp VARCHAR(20),
  db VARCHAR(20),
  comenta TEXT,
  proceso VARCHAR(10),
  paquete TEXT,
  reemplazo TEXT
);
