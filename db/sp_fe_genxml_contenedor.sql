-- sp_fe_genxml_contenedor(id): builds fe_contenedor, the AttachedDocument of a movinv_cab_fe row,
-- from its signed invoice (fe_xml_firmado) and DIAN's application response (fe_app_response).
-- Its first element holds one ext:UBLExtension with an empty ext:ExtensionContent, one element a
-- line, where FirmaServicead (g21jc FirmarAd) puts the signature. CONCAT_WS skips a NULL part.
DELIMITER //
CREATE PROCEDURE sp_fe_genxml_contenedor(IN p_id INT)
BEGIN
  UPDATE movinv_cab_fe SET fe_contenedor = CONCAT_WS('',
    '<?xml version="1.0" encoding="UTF-8" standalone="no"?>\n',
    '<AttachedDocument xmlns="urn:oasis:names:specification:ubl:schema:xsd:AttachedDocument-2"',
    ' xmlns:cac="urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2"',
    ' xmlns:cbc="urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2"',
    ' xmlns:ds="http://www.w3.org/2000/09/xmldsig#"',
    ' xmlns:ext="urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2"',
    ' xmlns:xades="http://uri.etsi.org/01903/v1.3.2#" xmlns:xades141="http://uri.etsi.org/01903/v1.4.1#">\n',
    '<ext:UBLExtensions>\n<ext:UBLExtension>\n<ext:ExtensionContent></ext:ExtensionContent>\n</ext:UBLExtension>\n</ext:UBLExtensions>\n',
    '<cbc:UBLVersionID>UBL 2.1</cbc:UBLVersionID>\n',
    '<cbc:CustomizationID>Documentos adjuntos</cbc:CustomizationID>\n',
    '<cbc:ProfileID>Factura Electr&#243;nica de Venta</cbc:ProfileID>\n',
    '<cbc:ProfileExecutionID>', ExtractValue(fe_xml_firmado, '/*/cbc:ProfileExecutionID'), '</cbc:ProfileExecutionID>\n',
    '<cbc:ID>', ExtractValue(fe_xml_firmado, '/*/cbc:ID'), '</cbc:ID>\n',
    '<cbc:IssueDate>', CURDATE(), '</cbc:IssueDate>\n',
    '<cbc:IssueTime>', CURTIME(), '-05:00</cbc:IssueTime>\n',
    '<cbc:DocumentType>Contenedor de Factura Electr&#243;nica</cbc:DocumentType>\n',
    '<cbc:ParentDocumentID>', ExtractValue(fe_xml_firmado, '/*/cbc:ID'), '</cbc:ParentDocumentID>\n',
    '<cac:SenderParty><cac:PartyTaxScheme><cbc:RegistrationName>',
    ExtractValue(fe_xml_firmado, '/*/cac:AccountingSupplierParty//cbc:RegistrationName[1]'), '</cbc:RegistrationName><cbc:CompanyID>',
    ExtractValue(fe_xml_firmado, '/*/cac:AccountingSupplierParty//cbc:CompanyID[1]'), '</cbc:CompanyID></cac:PartyTaxScheme></cac:SenderParty>\n',
    '<cac:ReceiverParty><cac:PartyTaxScheme><cbc:RegistrationName>',
    ExtractValue(fe_xml_firmado, '/*/cac:AccountingCustomerParty//cbc:RegistrationName[1]'), '</cbc:RegistrationName><cbc:CompanyID>',
    ExtractValue(fe_xml_firmado, '/*/cac:AccountingCustomerParty//cbc:CompanyID[1]'), '</cbc:CompanyID></cac:PartyTaxScheme></cac:ReceiverParty>\n',
    '<cac:Attachment><cac:ExternalReference><cbc:MimeCode>text/xml</cbc:MimeCode><cbc:EncodingCode>UTF-8</cbc:EncodingCode>',
    '<cbc:Description><![CDATA[', fe_xml_firmado, ']]></cbc:Description></cac:ExternalReference></cac:Attachment>\n',
    '<cac:ParentDocumentLineReference><cbc:LineID>1</cbc:LineID><cac:DocumentReference><cbc:ID>',
    ExtractValue(fe_xml_firmado, '/*/cbc:ID'), '</cbc:ID><cbc:UUID schemeName="CUFE-SHA384">', fe_cufe, '</cbc:UUID>',
    '<cbc:IssueDate>', ExtractValue(fe_app_response, '/*/cbc:IssueDate'), '</cbc:IssueDate><cbc:DocumentType>ApplicationResponse</cbc:DocumentType>',
    '<cac:Attachment><cac:ExternalReference><cbc:MimeCode>text/xml</cbc:MimeCode><cbc:EncodingCode>UTF-8</cbc:EncodingCode>',
    '<cbc:Description><![CDATA[', fe_app_response, ']]></cbc:Description></cac:ExternalReference></cac:Attachment>',
    '<cac:ResultOfVerification><cbc:ValidatorID>DIAN</cbc:ValidatorID><cbc:ValidationResultCode>',
    ExtractValue(fe_app_response, '//cac:Response/cbc:ResponseCode'), '</cbc:ValidationResultCode><cbc:ValidationDate>',
    ExtractValue(fe_app_response, '/*/cbc:IssueDate'), '</cbc:ValidationDate></cac:ResultOfVerification>',
    '</cac:DocumentReference></cac:ParentDocumentLineReference>\n',
    '</AttachedDocument>')
  WHERE id = p_id;
END //
DELIMITER ;
