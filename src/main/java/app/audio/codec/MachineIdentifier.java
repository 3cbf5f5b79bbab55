/*
 * Builds a HardwareId for this machine from an OS-specific source and tags it with that source's
 * IdType. Windows uses the BIOS serial from wmic and falls back to the registry MachineGuid. Mac
 * takes the root volume UUID from diskutil. Unix combines the hardware address and name of a
 * physical network interface. Windows and Mac return null when their lookups fail, as does any OS
 * value that no case matches.
 */
package app.audio.codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class MachineIdentifier {
	
	
	private MachineIdentifier(){}
	

	public static HardwareId getMachineId(){
		final String searchString = "Volume UUID:";
		switch (OsUtils.getCurrentOs()) {
		case WIN:
			String out = null;
			try {
				out = readBiosSerial();
				return new HardwareId(out, HardwareId.IdType.BIOS);
			} catch (IOException ex) {
				out = null;
				try {
					out = readMachineGuid();
					return new HardwareId(out, HardwareId.IdType.REG);
				} catch (IOException ex1) {
					out = null;
					// Both Windows sources failed, so after the warning the switch falls through
					// to the final null.
					JOptionPane.showMessageDialog(null, "Error: MS-42", "WARNING", JOptionPane.WARNING_MESSAGE);
				}
			}
			break;
		case MAC:
			try {
				Process p = Runtime.getRuntime().exec("/usr/sbin/diskutil info /");
				BufferedReader input =
						new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					char[] lc = line.toCharArray();
					if (line.contains(searchString)) {
						// Skips spaces after the label: for "Volume UUID:   X", end moves forward
						// three places and the result is X.
						int end = line.indexOf(searchString) + searchString.length();
						for(int i = end; i < line.length(); i++){
							if(lc[i]==' '){
								++end;
							}else{
								break;
							}
						}
						return new HardwareId(line.substring(end,line.length()).trim(), HardwareId.IdType.DISK);
					}
				}
			} catch (IOException ex ) {
			}
			break;
		case UNIX:
			String string = null;
			try {
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				NetworkInterface currentInterface = null;
				while(networkInterfaces.hasMoreElements()){
					NetworkInterface nextInterface = networkInterfaces.nextElement();
					if(!nextInterface.isVirtual() && !nextInterface.isLoopback() && nextInterface.getHardwareAddress()!=null){
						// Keeps the qualifying interface with the lowest index, so the result does
						// not depend on enumeration order.
						if(currentInterface==null || currentInterface.getIndex()>nextInterface.getIndex()){
							currentInterface = nextInterface;
							// The address bytes are decoded with the platform default charset, and
							// the interface name is then appended.
							string = new String(currentInterface.getHardwareAddress());
							string += currentInterface.getName();
						}
					}
				}
			} catch (SocketException ex) {
				Logger.getLogger(MachineIdentifier.class.getName()).log(Level.SEVERE, null, ex);
			}
			// Returned even when no interface qualifies or enumeration failed, and in that case
			// the string is null.
			return new HardwareId(string,HardwareId.IdType.MAC);
		}
		return null;
	}
	
	private static String readBiosSerial() throws IOException {
		String line;
		Process process = Runtime.getRuntime().exec("wmic bios get serialnumber");
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Every output line is joined without separators, so the result is the command's whole
		// printed text, not only the value.
		StringBuilder sb = new StringBuilder(0);
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	private static String readMachineGuid() throws IOException {
		String line;
		Process process = Runtime.getRuntime().exec("reg query HKLM\\SOFTWARE\\Microsoft\\Cryptography /v MachineGuid");
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder sb = new StringBuilder(0);
		while ((line=br.readLine())!=null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
