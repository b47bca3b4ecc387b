package renvolia.mobile.framework;

import java.util.Vector;

public class BlockingQueue 
{
    private Vector queue = new Vector();
    
    public synchronized void enqueue(Object item)
    throws InterruptedException {
        // Consumers wait only while the queue is empty. They wake after this method releases the
        // monitor, so the item is added by then.
        if(queue.size() == 0)
            this.notifyAll();            
        queue.addElement(item);
    }
    
    /**
     * Blocks until an item is available, then removes and returns the oldest one
     */
    public synchronized Object dequeue() 
    throws InterruptedException {
        // Rechecks after waking, since another consumer may already have taken the item.
        while(queue.size() == 0)
            wait();
        Object item = queue.elementAt(0);
        queue.removeElementAt(0);
        return item;
    }
 }
