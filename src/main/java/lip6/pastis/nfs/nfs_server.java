/*
 * Serves NFS version 2 procedures by turning each request into a call on a PastisSync wrapper
 * around a Pastis instance, then turning results and PastisExceptions back into NFS replies and
 * status codes. Every call acts under one shared Authinfo. That identity is taken from the
 * process's Unix uid and gid, or set to 0 on Windows. Client file handles become Handle objects
 * through BlockId, and returned handles are copied into 32-byte buffers. Reads, writes, lookups,
 * creates and attribute calls on non-directories schedule a deferred commit through a shared Timer
 * and the pendingCommits table. A handle is committed at once when its unflushed write bytes reach
 * a size limit.
 */
package lip6.pastis.nfs;

import com.sun.security.auth.module.UnixSystem;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import lip6.pastis.Handle;
import lip6.pastis.Name;
import lip6.pastis.Pastis;
import lip6.pastis.Path;
import lip6.pastis.SetAttributes;
import lip6.pastis.block.BlockId;
import lip6.pastis.block.DataBlock;
import lip6.pastis.misc.Trace;
import lip6.pastis.nfs.mount_auto.fhandle;
import lip6.pastis.nfs.nfs_auto.attrstat;
import lip6.pastis.nfs.nfs_auto.createargs;
import lip6.pastis.nfs.nfs_auto.dirlist;
import lip6.pastis.nfs.nfs_auto.diropargs;
import lip6.pastis.nfs.nfs_auto.diropokres;
import lip6.pastis.nfs.nfs_auto.diropres;
import lip6.pastis.nfs.nfs_auto.entry;
import lip6.pastis.nfs.nfs_auto.fattr;
import lip6.pastis.nfs.nfs_auto.filename;
import lip6.pastis.nfs.nfs_auto.linkargs;
import lip6.pastis.nfs.nfs_auto.nfs_absserver;
import lip6.pastis.nfs.nfs_auto.nfs_fh;
import lip6.pastis.nfs.nfs_auto.nfscookie;
import lip6.pastis.nfs.nfs_auto.nfspath;
import lip6.pastis.nfs.nfs_auto.readargs;
import lip6.pastis.nfs.nfs_auto.readdirargs;
import lip6.pastis.nfs.nfs_auto.readdirres;
import lip6.pastis.nfs.nfs_auto.readlinkres;
import lip6.pastis.nfs.nfs_auto.readokres;
import lip6.pastis.nfs.nfs_auto.readres;
import lip6.pastis.nfs.nfs_auto.renameargs;
import lip6.pastis.nfs.nfs_auto.sattrargs;
import lip6.pastis.nfs.nfs_auto.statfsokres;
import lip6.pastis.nfs.nfs_auto.statfsres;
import lip6.pastis.nfs.nfs_auto.symlinkargs;
import lip6.pastis.nfs.nfs_auto.writeargs;
import lip6.pastis.result.CreateRes;
import lip6.pastis.result.Entry;
import lip6.pastis.result.EntryNotFoundException;
import lip6.pastis.result.GetattrRes;
import lip6.pastis.result.LookupRes;
import lip6.pastis.result.MkdirRes;
import lip6.pastis.result.NetworkErrorException;
import lip6.pastis.result.PastisException;
import lip6.pastis.result.ReadRes;
import lip6.pastis.result.ReadlinkRes;
import lip6.pastis.result.SetattrRes;
import lip6.pastis.result.StaleHandleException;
import lip6.pastis.result.WriteRes;
import lip6.pastis.sec.Authinfo;
import lip6.pastis.sec.PermInfo;

import org.acplt.oncrpc.OncRpcException;

public
class nfs_server extends nfs_absserver {
	
	    /**
	     * Every procedure reaches the file system only through this wrapper, which the constructor
	     * builds around the given Pastis.
	     */
	    private
	    PastisSync fs;
	    /**
	     * Single identity passed to every fs call and used as the owner of new symlinks, files and
	     * directories, whoever the NFS client is.
	     */
	    private	Authinfo ainfo;
	    
	    /**
	     * One Timer thread runs every CommitTask, so deferred commits for all handles run one
	     * after another.
	     */
	    private Timer commitTimer;
	    /**
	     * Maps each Handle with a commit still pending to its CommitInfo; every access happens
	     * while synchronized on this table.
	     */
	    private Hashtable pendingCommits;
	    /**
	     * Status codes from the NFS version 2 protocol, returned by the procedures or produced by
	     * except2stat.
	     */
	    public final static int NFSERR_NOENT = 2;
	    public final static int NFSERR_IO = 5;
	    public final static int NFSERR_ACCES = 13;
	    public final static int NFSERR_EXIST = 17;
	    public final static int NFSERR_ISDIR = 21;
	    public final static int NFSERR_STALE = 70;
	    public final static int PROC_UNAVAIL = 3;
	    
	    /**
	     * Delay in milliseconds, as passed to Timer.schedule, between the first access to a handle
	     * and its deferred commit.
	     */
	    private static final int INODE_CACHE_TIME = 3000;
	    /* write back cache limit */
	    private static final int MAX_WRITE_CACHE = 262144;
	    private Object lastArgs;
	    private Object lastResult;
	    
	    private static final boolean enabled = true;
	    private static lock renamelock;
	    
	    private void log(String txt)
	    {
	    	Trace.i(1, "nfs_server." + txt);
	    }
	    /**
	     * Creates a new instance of nfs_server.
	     */
	    nfs_server(Pastis p)
        throws OncRpcException, IOException
        {	
	    	
	    	this.fs = new PastisSync(p);
	    	
	    	ainfo = new Authinfo();
	    	
	    	String osname = System.getProperty("os.name");
	    	// Any OS name that does not contain "Windows" is treated as Unix and asked for the
	    	// process's own uid and gid.
	    	if (!osname.contains("Windows"))
	    	{	    	
		    	// linux / unixes
	    		
		    	UnixSystem sys = new UnixSystem();
		    	// the user who is launching the pastis driver and this java process
			    	ainfo.setUid((int)sys.getUid());
			    	ainfo.setGid((int)sys.getGid());
	    	}
	    	else
		    {
		    	System.out.println("looks like we're running on Windows");
		    	// On Windows, uid and gid are both set to 0.
		    	ainfo.setUid(0);
		    	ainfo.setGid(0);
		    }
	    	
		    
		    commitTimer = new Timer();
		    pendingCommits = new Hashtable();	
	    }
	    
	    private static Handle getHandle(byte[] blob)
	    {
	    	// Wraps the raw bytes of an NFS handle as a BlockId, so client handles and Pastis
	    	// handles share one byte form.
	    	return new Handle(new BlockId(blob));
	    }
	    /**
	     * Schedules a deferred commit of the given handle.
	     * If the total amount of cached write data reaches
	     * a predefined limit, the handle is committed at once.
	     */
	    private 
	    void scheduleCommit(final Handle handle, long delay)
	    {
	    	scheduleCommit(handle, delay, 0);
	    }
	    /**
	     * Only the first call for a handle registers it and schedules a CommitTask. Later calls
	     * before that task runs only add their length, so the commit fires delay ms after the
	     * first access, not the last. For example, eight 32768-byte writes total 262144 bytes and
	     * commit at once on the eighth; the counter then resets, and the timer task stays
	     * scheduled. The commit runs while pendingCommits is locked, so CommitTask and other
	     * callers wait until it ends.
	     */
	    private 
	    void scheduleCommit(final Handle handle, long delay, long length)
	    {
	    	synchronized (pendingCommits)
	    	{

	    			CommitInfo ci = (CommitInfo) pendingCommits.get(handle);
	    			if (ci == null)
	    			{
	    				ci = new CommitInfo();
		    			ci.handle = handle;
		    			ci.writeCount = length;
		    			if (enabled) 
		    			{
				    		pendingCommits.put(handle, ci);
				    		commitTimer.schedule(new CommitTask(handle), delay);
		    			}
	    			}
	    			else
	    			{
	    				ci.writeCount += length;
	    			}
	    			if (ci.writeCount >= MAX_WRITE_CACHE)
			    	{
	    				try {
	    					fs.commit(handle);
			    		} catch (PastisException e) {
							System.out.println("commit failed: "+e);
			    		}
	    				ci.writeCount = 0;
			    	}

		    	
	    	}
	    }
	    private
	    int except2stat(PastisException e)
	    {
	    	// Each branch below overwrites this value, so a caller never receives 0 for an
	    	// exception.
	    	int r = 0; // means no error ;-)
	    	if (e instanceof StaleHandleException)
	    	{
	    		r = NFSERR_STALE;
	    	}
	    	else if (e instanceof EntryNotFoundException)
	    	{
	    		r = NFSERR_NOENT;
	    	}
	    	else if (e instanceof NetworkErrorException)
	    	{
	    		r = NFSERR_IO;
	    	}
	    	else
	    	{
	    		// Exception types not listed above are printed with their stack trace and reported
	    		// to the client as an I/O error.
	    		System.err.println("except2stat: unknown exception "+e);
	    		e.printStackTrace();
	    		r = NFSERR_IO;
	    	}
	    	
	    	return r;
	    }
	    
	    /**
	     * NFS version 2 handles are 32 bytes: shorter raw handles are zero-padded and longer ones
	     * cut to 32, so the target must hold at least 32 bytes.
	     */
	    private
	    void fill_handle(Handle handle, byte[] to)
	    {
	    	byte raw[] = handle.raw();
	    	int rl = raw.length;
	    	for (int i = 0; i < 32; i++) 
	    		to[i] = (i < rl)? raw[i] : 0;


	    }
	    
	    public
	    void NFSPROC_NULL_2(
	    	)
	    {
	    	log("NFSPROC_NULL_2");
	    }
	    public void NFSPROC_ROOT_2(
	    	)
	    {
	    	log("NFSPROC_ROOT_2");
	    }
	
	    public void NFSPROC_WRITECACHE_2(
	    	)
	    {
	    	log("NFSPROC_WRITECACHE_2");
	    }
	    
	    public int NFSPROC_LINK_2(linkargs linkargs_1)
		{
			log("NFSPROC_LINK_2: not implemented");
			// Hard links are always refused with NFSERR_ACCES and reach no fs call.
			return NFSERR_ACCES;
		}

		public int NFSPROC_SYMLINK_2(symlinkargs symlinkargs_1)
		{
			int result = 0;	// "OK"
		    log("NFSPROC_SYNLINK_2: handle="+ new fhandle(symlinkargs_1.from.dir.data)
		    			+ ", name="+symlinkargs_1.from.name.value
		    			+ ", to="+symlinkargs_1.to.value);
		    Handle h = getHandle(symlinkargs_1.from.dir.data);

		    SetAttributes attr = new SetAttributes();
		    PermInfo pi = new PermInfo();
		    long now = System.currentTimeMillis();

		    // Masking with 0777 keeps only the permission bits, so for example a client mode of
		    // 0100644 becomes 0644.
		    pi.setMode(0777 & symlinkargs_1.attributes.mode);
		    pi.setAuthinfo(ainfo);

		    attr.setPermInfo(pi);
		    // A new link gets the current time as access and modify time and a size of 0.
		    attr.setAtime(now);
		    attr.setMtime(now);
		    attr.setSize(0);
		    
		    try
		    {	
		    	fs.symlink(h,
		    		  new Name(symlinkargs_1.from.name.value), 
		    		  new Path(symlinkargs_1.to.value), 
		    		  attr, ainfo);
		    }
		    catch (PastisException e)
		    {
		    	result = except2stat(e);
		    }
				return result;
		    
		}

		public readlinkres NFSPROC_READLINK_2(nfs_fh nfs_fh_1)
		{
			readlinkres result = new readlinkres();
			result.status = 0;	// "OK"
			// The path holder is allocated before the lookup, so the reply object exists even when
			// an exception sets a nonzero status.
			result.data = new nfspath();
			log("NFSPROC_READLINK_2: handle="+ new fhandle(nfs_fh_1.data));
			Handle h = getHandle(nfs_fh_1.data);
			try
			{
				ReadlinkRes rlr = fs.readlink(h, ainfo);
				result.data.value = rlr.getPath().toString();
			}
			catch (PastisException e)
			{
				result.status = except2stat(e);
			}
			return result;
		}

    public
    attrstat  NFSPROC_GETATTR_2(nfs_fh nfs_fh_1) {
    	attrstat result = new attrstat();
    	result.status = 0;	// "OK"
    	result.attributes = new fattr();
    	log("NFSPROC_GETATTR_2: "
    			+ " handle="+ new fhandle(nfs_fh_1.data)
    			);
    	Handle h = getHandle(nfs_fh_1.data);
    	try
    	{
    		GetattrRes attr = fs.getattr(h, ainfo);
    		// Only non-directories get a deferred commit, so polling a file's attributes also
    		// schedules its flush.
    		if (!attr.isDirectory()) scheduleCommit(h, INODE_CACHE_TIME);
			nfs_misc.fill_attributes(attr.getAttr(), attr.isDirectory(), result.attributes);

    	}
    	catch (PastisException e)
    	{
    		result.status = except2stat(e);
    	}
		return result;
    }
    

    public attrstat NFSPROC_SETATTR_2(sattrargs sattrargs_1) {
    	attrstat result = new attrstat();
    	result.status = 0;	// "OK"
    	result.attributes = new fattr();
    	log("NFSPROC_SETATTR_2: "
    			+ " handle="+ new fhandle(sattrargs_1.file.data)
    			);
    	Handle h = getHandle(sattrargs_1.file.data);
    	SetAttributes sattr;
    	
    	try
		{
			// The current attributes are read first and merged with the client's request through
			// nfs_misc.update_attributes before one setattr call.
			GetattrRes attr = fs.getattr(h, ainfo);
			sattr = 
				nfs_misc.update_attributes(
						attr.getAttr(),
						sattrargs_1.attributes);
			
			SetattrRes res = fs.setattr(h, sattr , ainfo);
    		if (!res.isDirectory()) scheduleCommit(h, INODE_CACHE_TIME);
		    nfs_misc.fill_attributes(
		    		res.getAttr(),
		    		res.isDirectory(),
		    		result.attributes);
		}
		catch (PastisException e)
		{
			result.status =  except2stat(e);
		}
    	
    	return result;
    }

    

    public diropres NFSPROC_LOOKUP_2(diropargs diropargs_1) {
    	diropres result = new diropres();
        result.status = 0;	// "OK"
        result.diropres = new diropokres();
        result.diropres.file = new nfs_fh();
        // The reply handle buffer is allocated at the full 32 bytes that fill_handle writes into.
        result.diropres.file.data = new byte[32];
        result.diropres.attributes = new fattr();

        log("NFSPROC_LOOKUP_2: "
        		+ " handle="+ new fhandle(diropargs_1.dir.data)
        		+ ", name="+ new String(diropargs_1.name.value)
        		);
        
        Handle dh = getHandle(diropargs_1.dir.data);
		try
		{
		    LookupRes l = fs.lookup(dh, new Name(new String(diropargs_1.name.value)), ainfo);
		   
		    // type 1 is a directory
		    if (l.getType() != 1) 
    		{
				// The deferred commit is keyed on the looked-up child's handle, not on the parent
				// directory.
				scheduleCommit(l.getHandle(), INODE_CACHE_TIME);
    		}
		    log("NFSPROC_LOOKUP_@: looked up handle="+ 
		    		new fhandle(l.getHandle().raw())
		    		);
		    nfs_misc.fill_attributes(
		    	l.getAttr(),
		    	l.getType() == 1, 
		    	result.diropres.attributes);
		    fill_handle(l.getHandle(),
		    			result.diropres.file.data);
		}
		catch (PastisException e)
		{
			result.status = except2stat(e);
		}
        return result;
    }

    public readres NFSPROC_READ_2(readargs readargs_1) {

    	readres result = new readres();
        log("NFSPROC_READ_2: "
        		+ " handle="+ new fhandle(readargs_1.file.data)
        		+ ", offset=" + readargs_1.offset
        		+ ", size="+ readargs_1.count
        		);
        
        result.status = 0;
        result.reply = new readokres();
        result.reply.attributes = new fattr();

        Handle h = getHandle(readargs_1.file.data);
        try
        {
        	ReadRes res = fs.read(h, readargs_1.offset, readargs_1.count, ainfo);
        	scheduleCommit(h, INODE_CACHE_TIME);
        	
        	byte[] data = res.getDataBlock().getData();
        	// The reply length is the smaller of the requested count and the block returned. For
        	// example, asking 8192 bytes of a 3000-byte block returns 3000 bytes, and a block
        	// longer than count is cut to count.
        	int length = readargs_1.count;
        	if (data.length < length)
        		length = data.length;
            result.reply.data = new byte[length];

            System.arraycopy(data, 0, result.reply.data, 0,
                    length);

            // Attributes are always filled as a non-directory, whatever the handle refers to.
            nfs_misc.fill_attributes(res.getAttr(), false, result.reply.attributes);
            
        }
        catch (PastisException e)
        {
			result.status = except2stat(e);
        }

        return result;
    }

    public attrstat NFSPROC_WRITE_2(writeargs writeargs_1) {

    	attrstat result = new attrstat();
        log("NFSPROC_WRITE_2: "
        		+ " handle="+ new fhandle(writeargs_1.file.data)
        		+ ", offset=" + writeargs_1.offset
        		+ ", size="+ writeargs_1.data.length
        		);

        result.status = 0;
        result.attributes = new fattr();

        Handle h = getHandle(writeargs_1.file.data);
        // The block carries the client's offset with the data, so the write call itself gets 0 as
        // its third argument.
        DataBlock block = new DataBlock(writeargs_1.offset, writeargs_1.data);
        try
        {
        		WriteRes write = fs.write(h, block, 0, ainfo);
        		// The written byte count feeds the pending total, so heavy writes to one handle
        		// commit early at the cache limit.
        		scheduleCommit(h, INODE_CACHE_TIME, writeargs_1.data.length);
        		nfs_misc.fill_attributes(write.getAttr(), false, result.attributes);
        }
        catch (PastisException e)
        {
        	result.status = except2stat(e);
        }

        return result;
    }
    public diropres NFSPROC_CREATE_2(createargs createargs_1) {


    	
        log("NFSPROC_CREATE_2: "
        		+ " handle="+ new fhandle(createargs_1.where.dir.data)
        		+ ", name="+ new String(createargs_1.where.name.value)
        		);

        diropres result = new diropres();

        result.status = 0;	// ok
        result.diropres = new diropokres();
        result.diropres.file = new nfs_fh();
        result.diropres.file.data = new byte[32];
        result.diropres.attributes = new fattr();

        Handle dh = getHandle(createargs_1.where.dir.data);
        SetAttributes attr = new SetAttributes();
        long now = System.currentTimeMillis();

        PermInfo pi = new PermInfo();
        // Only permission bits from the client's mode are kept, and ainfo becomes the owner, as in
        // SYMLINK.
        pi.setMode(0777 & createargs_1.attributes.mode);
	pi.setAuthinfo(ainfo);

        attr.setPermInfo(pi);
	attr.setAtime(now);
	attr.setMtime(now);
	attr.setSize(0);
	try {
		CreateRes c = fs.create(dh,
				new Name(new String(
						createargs_1.where.name.value)),
						null,
						attr,
						ainfo);
			// A newly created file gets a deferred commit right away, keyed on the handle just
			// returned.
			scheduleCommit(c.getHandle(), INODE_CACHE_TIME);
		    log("NFSPROC_CREATE_2: created file with handle="+ new fhandle(c.getHandle().raw()));

		    nfs_misc.fill_attributes(c.getAttributes(), false, result.diropres.attributes);
		    fill_handle(c.getHandle(), result.diropres.file.data);
		}
		catch (PastisException e) 
		{
			result.status = except2stat(e);
		}
		return result;
    }

    public
    int NFSPROC_REMOVE_2(diropargs diropargs_1){
        log("NFSPROC_REMOVE_2: "
        		+ " handle="+ new fhandle(diropargs_1.dir.data)
        		+ ", name="+ new String(diropargs_1.name.value)
        		);
        Handle dh = getHandle(diropargs_1.dir.data);
		try
		{
		    fs.remove(dh, new Name(new String(diropargs_1.name.value)), ainfo);
		    log("NFSPROC_REMOVE_2: removed file "+ new String(diropargs_1.name.value));
		}
		catch (PastisException e)
		{
			return except2stat(e);
		}
		return 0;
	}

   
    public int NFSPROC_RENAME_2(renameargs renameargs_1) {

    	 log("NFSPROC_RENAME_2: "
     	        		+ " handle="+ new fhandle(renameargs_1.from.dir.data)
     	        		+ ", oldname="+ new String(renameargs_1.from.name.value)
     	        		+ ", newname=" + new String(renameargs_1.to.name.value)
     	        		);
    	 
    	 Handle dh = getHandle(renameargs_1.from.dir.data);
     	try
     	{
     			// The source and target directory handles can differ, so one call both renames and
     			// moves an entry.
     			fs.rename(dh,
     					  new Name(new String(renameargs_1.from.name.value)),
     					  getHandle(renameargs_1.to.dir.data),
     					  new Name(new String(renameargs_1.to.name.value)),
     					  ainfo);
     		   log("NFSPROC_RENAME_2: renamed file "+ new String(renameargs_1.from.name.value));
     	}
     	catch (PastisException e)
     	{
     		return except2stat(e);
     	}
		
		return 0;
    }
    public diropres NFSPROC_MKDIR_2(createargs createargs_1) {
        diropres result = new diropres();
        result.status = 0;	// "OK"
        result.diropres = new diropokres();
        result.diropres.file = new nfs_fh();
        result.diropres.file.data = new byte[32];
        result.diropres.attributes = new fattr();

        log("NFSPROC_MKDIR_2: "
        		+ " handle="+ new fhandle(createargs_1.where.dir.data)
        		+ ", name="+ new String(createargs_1.where.name.value)
        		);
        
        Handle dh = getHandle(createargs_1.where.dir.data);
        SetAttributes attr = new SetAttributes();
        long now = System.currentTimeMillis();

		  PermInfo pi = new PermInfo();
		  pi.setMode(0777 & createargs_1.attributes.mode);
		  pi.setAuthinfo(ainfo);

		  attr.setPermInfo(pi);
		  attr.setAtime(now);
		  attr.setMtime(now);
		  // New directories get a size of 512, while new files and symlinks get 0.
		  attr.setSize(512);
		  try 
		  {
			  MkdirRes m = fs.mkdir(dh,
				  				new Name(new String(
				  						createargs_1.where.name.value)),
				  						attr,
				  						ainfo);
			  nfs_misc.fill_attributes(m.getAttributes(), true, result.diropres.attributes);
			  fill_handle(m.getHandle(), result.diropres.file.data);
			  return result;
	}
		  catch (PastisException e)
		  {
			  result.status = except2stat(e);
		  }
		  return result;
    }
    public int NFSPROC_RMDIR_2(diropargs diropargs_1) {
    	// Directories are removed through the same fs.remove call as files.
    	return NFSPROC_REMOVE_2(diropargs_1);
    }

   
    /**
     * The cookie is an index into the full entry list, which is re-read from fs on every call.
     * Each returned entry's cookie is the index of the next one. With 25 entries and cookie 0, the
     * reply holds entries 0 to 10 with cookies 1 to 11 and eof false. Cookie 11 then gives 11 to
     * 21, and cookie 22 gives 22 to 24 with eof true.
     */
    public readdirres NFSPROC_READDIR_2(readdirargs readdirargs_1) {
    	
    	readdirres result = new readdirres();
    	log("NFSPROC_READDIR_2: " 
    			+ " handle="+ new fhandle(readdirargs_1.dir.data)
        		);
        
    	Handle dh = getHandle(readdirargs_1.dir.data);

    	try {
    		Vector vec = fs.readdir(dh, ainfo).getEntries();
    		result.status = 0;	// succeded
    		result.reply = new dirlist();
    		result.reply.entries = null;
    		result.reply.eof = false;
			entry e, laste = null;
			int cookie = nfs_misc.byte_to_int(readdirargs_1.cookie.value);
			// A negative decoded cookie restarts the listing at the first entry; a cookie at or
			// past the end yields an empty list with eof true.
			if (cookie < 0)
				cookie = 0;
			int max = 0;
			for (int i = cookie; i < vec.size(); i++)
			{
				max ++;
				cookie++;
				e = new entry();
				Entry fsEntry = (Entry) vec.elementAt(i);
				// The file id is narrowed to int to fit the reply's field.
				e.fileid = (int) fsEntry.getFileId();
				e.name = new filename(fsEntry.getName().toString());
				e.cookie = new nfscookie(new byte[4]);
				nfs_misc.int_to_byte(cookie, e.cookie.value);
				e.nextentry = null;
				if (result.reply.entries == null) 
				{
					result.reply.entries = e;
				}
				else 
				{
					laste.nextentry = e;
				}
				// return at most 11 entries per call
				if (max > 10)
				{
					result.reply.eof = false;
					return result;
				}
				laste = e;
			}
			// Reached only when the loop ran out of entries, so eof marks a complete listing.
			result.reply.eof = true;
    	}
    	catch (PastisException e)
    	{
			result.status = except2stat(e);
    	}
		return result;
	}

    public statfsres NFSPROC_STATFS_2(nfs_fh nfs_fh_1) {
    	// Every figure in the reply is a constant set here; fs is never asked and the handle
    	// argument is ignored.
    	statfsres result = new statfsres();
    	log("NFSPROC_STATFS_2:");
        
    	result.status = 0;	// succeded
    	result.reply = new statfsokres();
    	result.reply.tsize = 8192;	/* preferred transfer size */
    	result.reply.bsize = 8192;	/* block size */
    	result.reply.blocks = 100100;/* total number of blocks */
    	result.reply.bfree = 100000; /* free blocks */
    	result.reply.bavail = 100000;/* blocks available */
    	
    	return result;
    }

    /* what a handle has pending: the bytes written since its last commit */
    private static class CommitInfo {
        Handle handle;
        long writeCount;
    }

    /* commits the handle and forgets its CommitInfo, so that a later use schedules again */
    private class CommitTask extends TimerTask {
        private final Handle handle;

        CommitTask(Handle handle) {
            this.handle = handle;
        }

        public void run() {
            synchronized (pendingCommits) {
                // The entry is removed before committing, so any access after this point registers
                // the handle again and schedules a new task.
                pendingCommits.remove(handle);
                try {
                    fs.commit(handle);
                } catch (PastisException e) {
                    System.out.println("commit failed: "+e);
                }
            }
        }
    }

}
