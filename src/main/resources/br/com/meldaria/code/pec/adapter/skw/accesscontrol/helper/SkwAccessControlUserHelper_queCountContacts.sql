-- How many contacts of the partner the user has
SELECT COUNT(1) AS CONTACTS_COUNT
  FROM PECCTT
 WHERE CODPARC = :CODPARC
   AND CODUSU = :CODUSU
