package app.audio.codec;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides a template, parser and expander for simple string tokens, that occurs in
 * file naming format strings. A token is defined to be any string that starts with '[' and ends
 * with ']', and that contains only alphabets a-z and A-Z within. Non printable characters are not
 * considered as token elements.
 * <p>
 * The expander traverses the input format string looking for defined tokens. The values of the
 * encounterd tokens are replaced by their values in the string. Values are provided by the client
 * through the {@link #register(java.lang.String, TokenValue)}. If a token is not
 * registered, it will be dropped from the format string. The [] that surrounds it are also
 * discarded.
 * <p>
 * A token cannot occur within another one. Only the first [] is considered as a preamble for any
 * token. If this character occurs within a token, the text from [ to ] is kept as plain text if it
 * does not match the token format, and does not produce a token expansion.
 * <p>
 * Example, if the input string "Music collection [year]" contains a token associated with year,
 * using the {@link #register(String, TokenValue)} with "year" and
 * {@link ValueWrapper#ValueWrapper(Object)} with the desired year. Then it will be replaced with
 * the latter. 
 * <p>
 * This class is naked (no synchronization) and not supposed to be used in a thread context.
 */
public class TokenTemplate {
    private final HashMap<String, TokenValue> tokens;
    private final Pattern tokenPattern;
    private final Pattern wordPattern;
    
    /**
     * Creates an empty {@link TokenTemplate}.
     */
    public TokenTemplate(){
        tokens = new HashMap<>(0);
        tokenPattern = Pattern.compile("(\\[{1}[A-Za-z]+\\]{1})|([\\s\\S])");
        wordPattern = Pattern.compile("[A-Za-z]+");
    }
    
    /**
     * Binds a {@link TokenValue} to the key text within a token in an input format string. If the
     * key already have been registered, then the old value will be replaced.
     * @param key the key value within a token.
     * @param value the token value to expand the token with.
     */
    public void register(String key, TokenValue value){
        tokens.put(key.toLowerCase(), value);
    }
    
    /**
     * Expands the provided format string by replacing the token with the values provided through
     * {@link #register(String, TokenValue)}. If the format string is not
     * well-formed, an empty string is returned.
     * @param format the format string to expand.
     * @return an expanded version of the input format string.
     * @see #isWellFormed(String)
     */
    public String expand(String format){
        StringBuilder expanded = new StringBuilder(0);
        if(isWellFormed(format)){
            String token, tokenName;
            Matcher tokenizer = tokenPattern.matcher(format);
            Matcher wordExtractor;
            while(tokenizer.find()){
                token = tokenizer.group();
                if(token.matches("\\[([A-Za-z]+)\\]")){
                    wordExtractor = wordPattern.matcher(token);
                    if(wordExtractor.find()){
                        tokenName = wordExtractor.group().toLowerCase();
                        if(tokens.containsKey(tokenName)){
                            expanded.append(tokens.get(tokenName).getText());
                        }
                    }
                } else {
                    expanded.append(token);
                }
            }
        }
        return expanded.toString();
    }
    
    /**
     * Tells whether the provided format string contains a token matching the provided key string.
     * The format string must be well-formed.
     * @param format the format string to search in.
     * @param key the key to find.
     * @return true if the key was found wrapped in a token in the format string.
     */
    public boolean containsToken(String format, String key){
        if(isWellFormed(format)){
            String token, tokenName;
            Matcher tokenizer = tokenPattern.matcher(format);
            Matcher wordExtractor;
            while(tokenizer.find()){
                token = tokenizer.group();
                if(token.matches("\\[([A-Za-z]+)\\]")){
                    wordExtractor = wordPattern.matcher(token);
                    if(wordExtractor.find()){
                        tokenName = wordExtractor.group().toLowerCase();
                        if(tokenName.equals(key.toLowerCase())){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Counts the number of tokens and single characters in the provided format string.
     * @param format the format string to count tokens in.
     * @return the number of tokens in the format string.
     * @see #isWellFormed(String)
     */
    public int countTokens(String format){
        int counter = 0;
        if(isWellFormed(format)){
            Matcher tokenizer = tokenPattern.matcher(format);
            while(tokenizer.find()){
                counter++;
            }
        }
        return counter;
    }
    
    /**
     * Tests whether the format string is well-formed as input for the {@link #expand(java.lang.String) } method.
     * A well-formed format string is a non-empty sequence of tokens and single characters.
     * A string of length 0 is not well-formed.
     * @param format the format string to check.
     * @return true if, and only if, the format string is well-formed.
     */
    public static boolean isWellFormed(String format){
        return format.matches("((\\[{1}[A-Za-z]+\\]{1})|([\\s\\S]))+");
    }
}
