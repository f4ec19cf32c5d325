/*
 * Pool of DrawOrderElement objects kept as a singly linked free list through next. getInstance
 * takes the head, or asks the prototype's newInstance when the list is empty; returnInstance
 * pushes an element back on the head.
 */
package Moduls;

public class DrawOrderElementFactory
{
    private DrawOrderElement factory;
    private DrawOrderElement first = null;
    
    public DrawOrderElementFactory(DrawOrderElement factory)
    {
        this.factory = factory;
    }

    public DrawOrderElement getInstance()
    {
        if (first == null) 
        {
            DrawOrderElement drawOrderElement = factory.newInstance();
            return drawOrderElement;
        }
        else
        {
            DrawOrderElement res = first;
            first = res.next;
            // Links are cleared so a reused element carries no neighbours from its last use.
            res.next = null;
            res.prev = null;
            return res;
        }
    }

    public void returnInstance(DrawOrderElement el)
    {
        el.prev = null;
        el.next = first;
        first = el;
    }
}
