package app.common;

public class Pair<L,R> implements java.io.Serializable, Cloneable
{



    private L first;
    private R second;
    private String tag;

    @Override public Pair clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return new Pair<>(first, second, tag);
    }


    public Pair(){}

    public Pair(L login, R password)
    {
        first = login;
        second = password;
    }

    public  Pair(L login, R password, String tag)
    {
        this(login, password);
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
