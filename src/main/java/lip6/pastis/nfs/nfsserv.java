/*
 * Stores the Pastis instance in a static field, then starts one thread each for n_wrapper and
 * m_wrapper.
 */
package lip6.pastis.nfs;

import lip6.pastis.Pastis;

public class nfsserv { 
    
        public nfsserv(Pastis p)
    	{
    		
    		pastis = p;
    		
    		new Thread(new n_wrapper()).start();
    		new Thread(new m_wrapper()).start();
    	}
    	public static Pastis pastis;
	}
