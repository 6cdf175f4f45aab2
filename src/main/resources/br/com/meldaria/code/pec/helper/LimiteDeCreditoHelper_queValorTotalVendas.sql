-- Total of the sales (invoices) to the delivery contact since the start of the credit cycle (:DATA as DD/MM/YYYY)
SELECT NVL(SUM(CAB.VLRNOTA), 0) AS TOTAL
  FROM TGFCAB CAB
 WHERE CAB.CODPARC = :CODPARC
   AND CAB.CODCONTATO = :CODCONTATO
   AND CAB.TIPMOV = 'V'
   AND CAB.DTNEG >= TO_DATE(:DATA, 'DD/MM/YYYY')
