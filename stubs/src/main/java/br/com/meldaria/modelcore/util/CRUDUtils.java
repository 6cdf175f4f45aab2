// Stand-in for the host ERP's CRUDUtils: holds the Criteria, a criteria expression built piece by piece.
package br.com.meldaria.modelcore.util;

public class CRUDUtils {

    /** A criteria expression (SQL where {@code this} is the table's alias) built by appending text. */
    public static class Criteria {
        private final StringBuilder expression = new StringBuilder();

        public void appendExpression(String text) {
            if (text != null) {
                expression.append(text);
            }
        }

        public String getExpression() {
            return expression.toString();
        }
    }
}
