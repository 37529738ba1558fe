package com.selbedor.cosydist.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LicenseCommenter {
	
	private static File inputFile = null;
	private static File outputFile = null;
	
	private static JTextField outputPathField = null;
	
	private static JButton okButton = null;
	private static JButton chooseButton = null;
	
	private static JFrame frame = null;
	
	private static JFileChooser fileChooser = null;
	
	
	public static void main(String[] args) {
		
		System.out.println("Ta program skopira datoteko z licenco in doda znake za komentarje.");
		System.out.println("Ce je vsebina vhodne datoteke taksna:");
		System.out.println(" --------------------------------------");
		System.out.println("|To je neko besedilo vhodne datoteke,  |");
		System.out.println("|ki se razteza cez 2 vrstici.          |");
		System.out.println(" --------------------------------------");
		
		System.out.println();
		
		System.out.println("Potem je vsebina izhodne datoteke taksna:");
		System.out.println(" --------------------------------------");
		System.out.println("|/**                                   |");
		System.out.println("| *To je neko besedilo vhodne datoteke,|");
		System.out.println("| *ki se razteza cez 2 vrstici.        |");
		System.out.println("| */                                   |");
		System.out.println(" --------------------------------------");
		
		fileChooser = new JFileChooser();
				
		// Cancelling this first dialog ends main before any window is built, so inputFile is
		// always set when a button handler runs.
		if(fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION){
			System.out.println();
			System.out.println("Konec");
			return;
		}
		
		inputFile = fileChooser.getSelectedFile();
		
		/* GUI */
		
		frame = new JFrame("Novo ime datoteke");
		
		frame.getContentPane().setLayout(new BorderLayout());
		
		// The field starts with the input path, so pressing Ok without editing it hits the
		// same-file check in getSeccond.
		outputPathField = new JTextField(inputFile.getAbsolutePath());
		outputPathField.setMaximumSize(new Dimension(200, 10));
		outputPathField.setMaximumSize(new Dimension(500, 30));
		outputPathField.setPreferredSize(new Dimension(300, 15));
		
		frame.add(outputPathField, BorderLayout.CENTER);
		
		okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				getSeccond();
			}
		});
		
		chooseButton = new JButton("Choose");
		chooseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectSeccond();
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		buttonPanel.add(okButton);
		buttonPanel.add(chooseButton);
		
		frame.add(buttonPanel, BorderLayout.EAST);
		
		frame.pack();
		
		// Closing the window exits the JVM, while after a write the handlers only dispose it.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
	}
	
	private static void comment() throws IOException{
		BufferedReader input = new BufferedReader(new FileReader(inputFile));
		BufferedWriter output = new BufferedWriter(new FileWriter(outputFile));
		System.out.println("Prepisujem iz");
		System.out.println(inputFile.getPath());
		System.out.println("v");
		System.out.println(outputFile.getPath());
		System.out.println("Delam...");
		/* first line */
		output.write("/**");
		output.newLine();
		/* next lines */
		while(input.ready()){
			output.write(" *");
 			output.write(input.readLine());
			output.newLine();
		}
		output.write(" */");
		output.close();
		input.close();
		System.out.println();
		System.out.println("Konec");
	}
	
	/**
	 * Picking the input file again reopens the chooser by recursion until a different file is
	 * chosen or the dialog is cancelled.
	 */
	private static void selectSeccond() {
		// Cancelling the chooser leaves the window open for another try.
		if(fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION){
			return;
		}
		outputFile = fileChooser.getSelectedFile();
		
		if(outputFile.getAbsolutePath().equals(inputFile.getAbsolutePath())){
			selectSeccond();
			return;
		}
		try {
			comment();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The window is disposed even when comment failed, and the printed stack trace is then the
		// only report.
		frame.dispose();
	}

	private static void getSeccond() {
		outputFile = new File(outputPathField.getText());
		
		// A match prints an error and returns without disposing, so the path can be edited and Ok
		// pressed again.
		if(outputFile.getAbsolutePath().equals(inputFile.getAbsolutePath())){
			System.err.println("Vhodna in izhodna datoteka ne smeta biti isti.");
			return;
		}
		try {
			comment();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		frame.dispose();
	}

}
