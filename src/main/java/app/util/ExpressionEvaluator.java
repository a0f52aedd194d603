/*
 * Evaluates an arithmetic string with +, -, *, /, ^ and a prefix | for square root, returning the
 * result as a plain decimal string. evaluate repeatedly replaces the innermost bracketed group
 * with its value, and hands the bracket-free rest to calculate. calculate splits the string into
 * the shared tokens list through the inner Operations class. It then reduces the list by
 * precedence: ^ and | first, then * and /, then + and -, each pass working left to right. tokens
 * and currentToken are instance fields shared between calculate and Operations, so concurrent
 * calls on one instance would share them.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ExpressionEvaluator {
    ArrayList tokens;
    String currentToken;

    ExpressionEvaluator helper;


    public String evaluate(String expression) throws Exception {

        // A fresh evaluator does the sub-calculations, with token state separate from this
        // instance.
        helper = new ExpressionEvaluator();


        while (true) {
            // Worked path: "2(3+4)" becomes "2*(3+4)", the group becomes "7", and "2*7" is passed
            // to calculate, giving "14".
            if (!expression.contains(Character.toString('(')) && !expression.contains(Character.toString(')')))
                return helper.calculate(expression);


            for (int i = 0; i < expression.length(); i++) {
                // insert an implicit multiplication before an opening bracket
                try {
                    // Reading i + 1 past the last character throws; the empty catch below lets the
                    // scan go on.
                    if (expression.charAt(i) == ')' || Character.isDigit(expression.charAt(i))) {

                        if (expression.charAt(i + 1) == '(')
                            expression = expression.substring(0, i + 1) + "*" + expression.substring(i + 1);
                    }
                } catch (Exception e) {

                }


                // replace the bracketed sub-expression that ends here with its value
                if (expression.charAt(i) == ')') {
                    // Scanning back from the first closing bracket reaches the nearest opening
                    // one, which is always an innermost group. After a replacement, i is reset to
                    // 0 and the outer loop continues from index 1.
                    int endBracketID = i;
                    for (; i >= 0; i--) {
                        if (expression.charAt(i) == '(') {
                            String subExpr = expression.substring(i + 1, endBracketID);
                            String subAns = helper.calculate(subExpr);
                            expression = expression.substring(0, i) + subAns + expression.substring(endBracketID + 1);
                            i = endBracketID = 0;
                        }
                    }
                    i = endBracketID;
                }
            }
            // A bracket with no partner survives a full pass and ends the evaluation with an
            // exception; balanced input loops again.
            if (expression.contains(Character.toString('(')) || expression.contains(Character.toString(')'))) {
                System.out.println("Error: incorrect brackets placement");
                throw new Exception("Error: incorrect expression");
            }
        }
    }

    public String calculate(String expression) {
        Operations operations = new Operations();
        tokens = new ArrayList();
        currentToken = "";

        // tokenize from right to left, prepending each token to the list
        for (int p = expression.length() - 1; p >= 0; p--) {
            if (Character.isDigit(expression.charAt(p))) {
                currentToken = expression.charAt(p) + currentToken;

                // flushToken ignores an empty token, so this flush and the one after the loop
                // never add a token twice.
                if (p == 0)
                    operations.flushToken();
            } else if (expression.charAt(p) == '.')
                currentToken = expression.charAt(p) + currentToken;
            else if (expression.charAt(p) == '-' && (p == 0 || !Character.isDigit(expression.charAt(p - 1)))) {
                currentToken = expression.charAt(p) + currentToken;
                operations.flushToken();
            } else {
                // Any other character ends the pending number and becomes a one-character token.
                operations.flushToken();
                currentToken = currentToken + expression.charAt(p);
                operations.flushToken();
                if (expression.charAt(p) == '|') {
                    currentToken = currentToken + " ";
                    operations.flushToken();
                }

            }
        }
        operations.flushToken();
        tokens = operations.applyOperator(tokens, "^", "|");
        tokens = operations.applyOperator(tokens, "*", "/");
        tokens = operations.applyOperator(tokens, "+", "-");

        // After the three passes a well-formed expression leaves one token, the result.
        return (String) tokens.get(0);
    }

    public class Operations {

        public void flushToken() {
            if (!currentToken.equals("")) {
                tokens.add(0, currentToken);
                currentToken = "";
            }
        }

        /**
         * Combines the tokens on both sides of each op1 or op2, writes the result at the
         * operator's index and removes both neighbours. Tracing "8-2-1": "6" replaces 8, -, 2,
         * leaving "6", "-", "1", then "5", so operators of equal rank group from the left.
         */
        public ArrayList applyOperator(ArrayList expression, String op1, String op2) {
            BigDecimal value = new BigDecimal(0);
            for (int i = 0; i < expression.size(); i++) {
                if (((String) expression.get(i)).equals(op1) || ((String) expression.get(i)).equals(op2)) {
                    if (((String) expression.get(i)).equals("^")) {


                        // The exponent is parsed as an int, so "2^0.5" throws
                        // NumberFormatException outside the try below.
                        value = new BigDecimal(((String) expression.get(i - 1))).pow(Integer.parseInt((String) expression.get(i + 1)));

                    } else if (((String) expression.get(i)).equals("|")) {


                        // The square root is computed in double precision: "|2" yields
                        // 1.4142135623730951, which the scale step below rounds to "1.4142135624".
                        value = new BigDecimal(Math.sqrt(Double.parseDouble((String) expression.get(i + 1))));

                    } else if (((String) expression.get(i)).equals("*"))
                        value = new BigDecimal(((String) expression.get(i - 1))).multiply(new BigDecimal((String) expression.get(i + 1)));
                    else if (((String) expression.get(i)).equals("/"))
                        value = new BigDecimal(((String) expression.get(i - 1))).divide(new BigDecimal((String) expression.get(i + 1)), 10, RoundingMode.DOWN);
                    else if (((String) expression.get(i)).equals("+"))
                        value = new BigDecimal(((String) expression.get(i - 1))).add(new BigDecimal((String) expression.get(i + 1)));
                    else if (((String) expression.get(i)).equals("-"))
                        value = new BigDecimal(((String) expression.get(i - 1))).subtract(new BigDecimal((String) expression.get(i + 1)));


                    try {

                        // Division truncates at 10 decimals (RoundingMode.DOWN); every
                        // result is then set to scale 10 and stripped: "7/2" gives "3.5", "1/3"
                        // gives "0.3333333333".
                        expression.set(i, value.setScale(10, RoundingMode.HALF_DOWN).stripTrailingZeros().toPlainString());
                        expression.remove(i + 1);
                        // --i moves to the left operand, which is removed, so the result ends up
                        // where the left operand was.
                        expression.remove(--i);
                    } catch (Exception e) {
                    }
                    // i is incremented next, so the scan resumes at index 1; a binary operator
                    // cannot sit at index 0.
                    i = 0;
                }
            }
            return expression;
        }
    }
}
