-- Total of the orders (operation type :CODTIPOPER) to the delivery contact not yet billed (still pending), since the
-- start of the credit cycle (:DATA as DD/MM/YYYY)
SELECT NVL(SUM(CAB.VLRNOTA), 0) AS TOTAL
  FROM TGFCAB CAB
 WHERE CAB.CODPARC = :CODPARC
   AND CAB.CODCONTATO = :CODCONTATO
   AND CAB.CODTIPOPER = :CODTIPOPER
   AND CAB.TIPMOV = 'P'
   AND NVL(CAB.PENDENTE, 'S') = 'S'
   AND NVL(CAB.PECSTATUSLIB, 'P') <> 'N'
   AND CAB.DTNEG >= TO_DATE(:DATA, 'DD/MM/YYYY')
