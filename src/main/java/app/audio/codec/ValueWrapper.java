/*
 * Adapts any value into token text through its toString; a null wrapped value makes getText throw.
 */
package app.audio.codec;

public class ValueWrapper<T> implements TokenValue {
    private final T wrapped;
    
    public ValueWrapper(T value){
        this.wrapped = value;
    }
    
    public String stringify(T value){
        return value.toString();
    }
    
    @Override
    public String getText(){
        return stringify(wrapped);
    }
}
