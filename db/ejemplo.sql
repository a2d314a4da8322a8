-- Sample rows for the manual runs in README.md, loaded after db/elnotro.sql:
--   mariadb -h127.0.0.1 -uroot elnotro < db/ejemplo.sql
-- Company 1 (certificate firma.p12 / clave123, production environment, mail through 127.0.0.1:3025),
-- its client and branch, invoice 1 (movinv_cab_fe id 1, header movinv_cab_2024 id 10), payroll 2,
-- provider document 1 with its acceptance event 030, a 2021 document (id 48677), a PDF export
-- queue for user 7 and tmp_control_feprov row 1.

INSERT INTO empresas VALUES (1, 900123456, 'Empresa Prueba SAS');
INSERT INTO mae_terceros VALUES ('800555123', 'Compañía Andina SAS', 'facturas@andina.co');
INSERT INTO mae_terceros_suc VALUES ('800555123', 1, 'compras@andina.co', '', 'ODC-77');
INSERT INTO mae_comprobantes VALUES (1, 'FV', 'Factura de venta', 'SETP', 1, NULL);
INSERT INTO movinv_cab_2024 VALUES (10, 1, 'FV', 990000001, '2024-05-02', '800555123', 1);

INSERT INTO fe_config (empresa, fe_cert_ruta, fe_cert_pwdpub, fe_sw_amb, fe_sw_amb_nom, fe_sw_id, fe_sw_setpru,
  fe_sw_setpru_nom, fe_mail_host, fe_mail_port, fe_mail_user, fe_mail_pwd, fe_mail_cop, fe_mail_pru, fe_mail_body)
VALUES (1, 'firma.p12', 'clave123', 1, 1, 'sw-elnotro-01', '', '', '127.0.0.1', '3025', 'fe@empresa.co', 'clave',
  'copia@empresa.co', 'pruebas@empresa.co',
  'Señor(a) nombrecli: nombreemp le envía tipodoc del fechafac. CUFE documentkey en webconsultadian. Respuestas a mailfe');

-- The signers find their places by child index: ext:UBLExtensions first, the ExtensionContent that
-- receives the signature empty (the 2nd for invoices and events, the 1st for payroll).
INSERT INTO movinv_cab_fe (id, cab_ano, cab_id, fe_cufe, fe_xml_nom, fe_qr_txt, img_nom, pdf_nom, fe_xml) VALUES
(1, 2024, 10, '7573ec52efbb8d8d22c583ec400b492752977f318d955c3e98af21bac4a96b82bbdf0725afd009933551e00fb5625d74',
 'fv09001234560002400000001.xml',
 'NumFac:SETP990000001\nFecFac:2024-05-02\nHorFac:10:00:00-05:00\nNitFac:900123456\nDocAdq:800555123\nValTolFac:119000.00',
 'fv09001234560002400000001.png', 'fv09001234560002400000001.pdf',
'<?xml version="1.0" encoding="UTF-8"?>
<Invoice xmlns="urn:oasis:names:specification:ubl:schema:xsd:Invoice-2" xmlns:cac="urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2" xmlns:cbc="urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2" xmlns:ext="urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2">
  <ext:UBLExtensions>
    <ext:UBLExtension>
      <ext:ExtensionContent><cbc:Note>DIAN</cbc:Note></ext:ExtensionContent>
    </ext:UBLExtension>
    <ext:UBLExtension>
      <ext:ExtensionContent/>
    </ext:UBLExtension>
  </ext:UBLExtensions>
  <cbc:ProfileExecutionID>1</cbc:ProfileExecutionID>
  <cbc:ID>SETP990000001</cbc:ID>
  <cbc:UUID schemeName="CUFE-SHA384">7573ec52efbb8d8d22c583ec400b492752977f318d955c3e98af21bac4a96b82bbdf0725afd009933551e00fb5625d74</cbc:UUID>
  <cbc:IssueDate>2024-05-02</cbc:IssueDate>
  <cac:AccountingSupplierParty><cac:Party><cac:PartyTaxScheme><cbc:RegistrationName>Empresa Prueba SAS</cbc:RegistrationName><cbc:CompanyID>900123456</cbc:CompanyID></cac:PartyTaxScheme></cac:Party></cac:AccountingSupplierParty>
  <cac:AccountingCustomerParty><cac:Party><cac:PartyTaxScheme><cbc:RegistrationName>Compañía Andina SAS</cbc:RegistrationName><cbc:CompanyID>800555123</cbc:CompanyID></cac:PartyTaxScheme></cac:Party></cac:AccountingCustomerParty>
  <cac:LegalMonetaryTotal><cbc:PayableAmount currencyID="COP">119000.00</cbc:PayableAmount></cac:LegalMonetaryTotal>
</Invoice>
'),
(2, 2024, 11, '910c39b45c43eb1f74ef442eb358b984d9388e000a5ecf9f79d33015af1e12b2b789ac40a3be6faacf389c334c2546ba',
 'nie09001234560002400000002.xml', NULL, NULL, NULL,
'<?xml version="1.0" encoding="UTF-8"?>
<NominaIndividual xmlns="dian:gov:co:facturaelectronica:NominaIndividual" xmlns:ext="urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2">
  <ext:UBLExtensions>
    <ext:UBLExtension>
      <ext:ExtensionContent/>
    </ext:UBLExtension>
  </ext:UBLExtensions>
  <NumeroSecuenciaXML Prefijo="NE" Consecutivo="2" Numero="NE2"/>
  <InformacionGeneral CUNE="910c39b45c43eb1f74ef442eb358b984d9388e000a5ecf9f79d33015af1e12b2b789ac40a3be6faacf389c334c2546ba"/>
  <Empleador RazonSocial="Empresa Prueba SAS" NIT="900123456"/>
  <Trabajador PrimerNombre="José" PrimerApellido="Muñoz" NumeroDocumento="1020304050"/>
  <DevengadosTotal>1300000.00</DevengadosTotal>
</NominaIndividual>
');

-- fep_xml_nom needs 18 characters: its 18th becomes the event digit (030 gives 0).
INSERT INTO movinv_cab_fe_prv (id, empresa, cab_ano, fep_cufe, fep_xml_nom, fep_030_xml) VALUES
(1, 1, 2024, '7573ec52efbb8d8d22c583ec400b492752977f318d955c3e98af21bac4a96b82bbdf0725afd009933551e00fb5625d74',
 'ar09001234560002410000001',
'<?xml version="1.0" encoding="UTF-8"?>
<ApplicationResponse xmlns="urn:oasis:names:specification:ubl:schema:xsd:ApplicationResponse-2" xmlns:cac="urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2" xmlns:cbc="urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2" xmlns:ext="urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2">
  <ext:UBLExtensions>
    <ext:UBLExtension>
      <ext:ExtensionContent><cbc:Note>DIAN</cbc:Note></ext:ExtensionContent>
    </ext:UBLExtension>
    <ext:UBLExtension>
      <ext:ExtensionContent/>
    </ext:UBLExtension>
  </ext:UBLExtensions>
  <cbc:ID>EV1</cbc:ID>
  <cbc:UUID schemeName="CUDE-SHA384">62109c18829e2f2611eb727ba92073b5dc601dc8249f38756bf8bc604225f0c8cca32a21319ddef2644218e54c973775</cbc:UUID>
  <cbc:IssueDate>2024-05-03</cbc:IssueDate>
  <cac:SenderParty><cac:PartyTaxScheme><cbc:RegistrationName>Empresa Prueba SAS</cbc:RegistrationName><cbc:CompanyID>900123456</cbc:CompanyID></cac:PartyTaxScheme></cac:SenderParty>
  <cac:ReceiverParty><cac:PartyTaxScheme><cbc:RegistrationName>Compañía Andina SAS</cbc:RegistrationName><cbc:CompanyID>800555123</cbc:CompanyID></cac:PartyTaxScheme></cac:ReceiverParty>
  <cac:DocumentResponse><cac:Response><cbc:ResponseCode>030</cbc:ResponseCode><cbc:Description>Acuse de recibo</cbc:Description></cac:Response></cac:DocumentResponse>
</ApplicationResponse>
');

-- A 2021 document for loteZip; g21jc cargazipdb loads its zip.
INSERT INTO movinv_cab_fe (id, cab_ano, fe_xml_nom) VALUES (48677, 2021, 'fv09001234560002100048677.xml');

INSERT INTO tmp_exportapdf (id, nit_user) VALUES (1, 7);
INSERT INTO tmp_control_feprov (tmp_id) VALUES (1);
