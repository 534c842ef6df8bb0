/*
 * Serializable, cloneable holder for two values of independent types plus an optional string tag.
 */
package app.common;

public class Pair<L,R> implements java.io.Serializable, Cloneable
{



    private L first;
    private R second;
    private String tag;

    /**
     * Returns a new Pair that shares the same first, second and tag references; the superclass
     * clone result is discarded.
     */
    @Override public Pair clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return new Pair<>(first, second, tag);
    }


    public Pair(){}

    public Pair(L first, R second)
    {
        this.first = first;
        this.second = second;
    }

    public  Pair(L first, R second, String tag)
    {
        this(first, second);
        this.tag = tag;
    }


    public L getFirst()
    {
        return first;
    }

    public R getSecond()
    {
        return second;
    }


    public void setTag(String s) {
        tag = s;
    }
}
