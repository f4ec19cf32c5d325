/*
 * Keeps pooled draw elements in a doubly linked list ordered by isGreater from first to last, with
 * length tracking the count. Single elements are inserted by scanning from either end, and
 * mergeWith splices a whole sorted list in one pass and empties the source. The links live in the
 * elements, so adding an element resets them, and clear returns each element to its pool.
 */
package Moduls;

public class DrawOrderList
{
	public DrawOrderElement first=null;
	public DrawOrderElement last=null;
	public int length=0;
	
	public void clear()
	{
		if ( first!=null )
		{
			DrawOrderElement element = first;
			do
			{
				// next is read before the links are cleared and the element goes back to its pool.
				DrawOrderElement next = element.next;
				element.prev = null;
				element.next = null;
				element.returnInstance();
				element = next;
			} while ( element!=null );
		}
		first=null;
		last=null;
		length=0;
	}
	
	public void addLast( DrawOrderElement el )
	{
		// Stale links from an earlier list are dropped so the element cannot chain to old
		// neighbours.
		el.next=null; el.prev=null;
		if ( last==null )
		{
			first=el; last=el;			
		}
		else
		{
			el.prev=last;
			last.next=el;
			last=el;
		}
		length++;
	}
	public void addFirst( DrawOrderElement el )
	{
		el.next=null; el.prev=null;
		if ( first==null )
		{
			first=el; last=el;		
		}
		else
		{
			el.next=first;
			first.prev=el;
			first=el;
		}
		length++;
	}
	//вставить с сортировкой, место ищется с конца
	public void addAndSortFromEnd( DrawOrderElement el )
	{
		// The scan walks back from last and inserts after the first element el is greater than, so
		// a new element equal to existing ones lands before them.
		if ( last==null||el.isGreater(last) )
		{
			addLast(el);
		}
		else
		{
			DrawOrderElement t;
			el.next=null; el.prev=null;
			DrawOrderElement cur = last;
			while ( (cur=cur.prev)!=null )
			{
				if ( el.isGreater(cur) )
				{
					t = cur.next;
					cur.next = el;
					el.prev = cur;
					el.next = t;
					if ( t==null ) last = el;
					else t.prev=el;
					length++;
					return;
				}
			}
			addFirst(el);
		}	
	}
	//вставить с сортировкой, место ищется с начала
	public void addAndSortFromBegining( DrawOrderElement el )
	{
		// The scan walks forward and inserts before the first element greater than el, so a new
		// element equal to existing ones lands after them.
		if ( first==null||first.isGreater(el) )
		{
			addFirst(el);
		}
		else
		{
			DrawOrderElement t;
			el.next=null; el.prev=null;
			DrawOrderElement cur = first;
			while ( (cur=cur.next)!=null )
			{
				if ( cur.isGreater(el) )
				{
					t = cur.prev;
					cur.prev = el;
					el.next = cur;
					el.prev = t;
					if ( t==null ) first = el;
					else t.next = el;
					length++;
					return;
				}
			}
			addLast(el);
		}	
	}
	//соединение объекьтов с сортировкой
	public void mergeWith( DrawOrderList with )
	{
		// Both lists must already be sorted; with is emptied in every case and its elements now
		// belong to this list.
		if ( with.first==null )
			return;
		if ( first==null )
		{
			first=with.first;
			last=with.last;
			length=with.length;
			with.first=null; with.last=null;
			with.length=0;
			return;
		}
		
		DrawOrderElement compWith = with.first;
		DrawOrderElement tNC;
		DrawOrderElement cur = first;
		DrawOrderElement t;
		int addedLength=0;
		while ( true )
		{
			if ( cur.isGreater(compWith) )
			{
				tNC = compWith.next;
				t = cur.prev;
				cur.prev = compWith;
				compWith.next = cur;
				compWith.prev = t;
				if ( t==null ) first = compWith;
				else t.next = compWith;
				// cur moves to the inserted element, so the next step returns to the old cur and
				// tests it against the next element of with.
				cur = compWith;
				length++;
				addedLength++;
				compWith = tNC;
				if ( compWith==null )
					break;
			}
			if ( (cur=cur.next)==null )
				break;
		}
		// Whatever is left in with is greater than or equal to every element here and is appended
		// as one chain.
		if ( compWith!=null )
		{
			compWith.prev = last;
			last.next = compWith;
			last = with.last;
		}	
		// Elements inserted one by one were counted as they went; the appended tail adds the
		// remaining with.length minus addedLength.
		length += with.length-addedLength;
		with.first=null; with.last=null;
		with.length=0;
	}
}
