/*
 * Returns the entries of a named list as a paragraph-wrapped JSON array: the List parameter is
 * passed to RTDataList.getLst, and each entry is HTML-encoded, quoted and comma-separated. No
 * status field is written, and an empty list yields an empty vals array.
 */
import JalsaTix.RTDataList;

import com.valtevex.Basics.SFormatter;
import com.valtevex.QNservices.SrvltReqTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjxGetListData extends HttpServlet {
	static final long serialVersionUID = 61940017L;  

	protected void service(HttpServletRequest request,HttpServletResponse response ) throws ServletException, IOException 
	{
		super.service(request, response);

	}	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		handleReq(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		handleReq(request,response);
	}

	public void handleReq(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		boolean notNew = false;
		String msg = "";


		response.setContentType("text/xml");
		// out to the client ---------------------------
		PrintWriter out = response.getWriter();

		SrvltReqTools sTools = new SrvltReqTools(this, request);
		// The data list object is built from the request itself, and the name it reads comes from
		// the List parameter.
		RTDataList dl = new RTDataList(request);

		msg = "<p>{\"response\":{\"vals\": [";

		String fileName = sTools.getStrVal("List");
		ArrayList<String> lst = dl.getLst(fileName);

		int x = lst.size();
		for (int i=0; i<x; i++)
		{
			// The comma is written before each entry but the first, keeping the array valid for
			// any length.
			if (notNew) msg += ", ";
			
			String val = SFormatter.encode4InpHTML(lst.get(i));
			msg += "\"" + val + "\"";

			notNew = true;
		}

		msg += "]}}</p>";

		out.println(msg);
	}
}
