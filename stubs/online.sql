-- Stand-in for the company's online SQL Server database: the tables and columns that the queries
-- of LogIn, RegisterScreen and SHOME read and write, for H2 in MODE=MSSQLServer (stubs/host).
-- MobileNo stands in Clientmaster alone and DeviceID in ClientmasterDetails, as the unqualified
-- names in those queries need.
DROP TABLE IF EXISTS ACTIVATEDUSERS;
DROP TABLE IF EXISTS ClientmasterDetails;
DROP TABLE IF EXISTS Clientmaster;
DROP TABLE IF EXISTS PRODUCTVERSION;

CREATE TABLE Clientmaster (
    CUSTOMERID INT PRIMARY KEY,
    CLIENTNAME VARCHAR(100),
    AGENTCODE VARCHAR(20),
    CLIENTADDR VARCHAR(200),
    MOBILENO VARCHAR(15),
    PINCODE VARCHAR(10),
    BRANCH VARCHAR(100),
    DIVISION VARCHAR(100)
);

CREATE TABLE ClientmasterDetails (
    CUSTOMERID INT REFERENCES Clientmaster (CUSTOMERID),
    PRODUCTCODE VARCHAR(5),
    DEVICEID VARCHAR(50),
    INSTALLDATE DATE,
    EXPIREON DATE
);

-- paid licences: a row here exists only where someone puts it
CREATE TABLE ACTIVATEDUSERS (
    CUSTOMERID INT REFERENCES Clientmaster (CUSTOMERID),
    PRODUCTCODE VARCHAR(5),
    DEVICEID VARCHAR(50),
    REGDATE DATE,
    RLDATE DATE,
    ACTIVATIONCODE VARCHAR(50)
);

CREATE TABLE PRODUCTVERSION (
    PRODUCTCODE VARCHAR(5),
    MAJOR INT,
    MINOR INT,
    REVISION INT
);

-- product 02 is AutoWA, at the manifest's versionName
INSERT INTO PRODUCTVERSION VALUES ('02', 1, 0, 0);
